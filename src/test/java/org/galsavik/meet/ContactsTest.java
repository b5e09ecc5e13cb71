/*
 * Drives the contacts screens end to end under Robolectric against the in-process backend
 * inherited from BackendTest. Each test starts with three backend users, of whom only the
 * signed-in user and one other are connected. start() then follows the splash screen into the
 * dashboard, and open() turns a tap into the activity it launched, checking its class first. find,
 * tabRow and item locate views by exact text or adapter position, and waitUntil covers every
 * effect that arrives asynchronously from the backend or socket. The dashboard field is set only
 * by start(), so each test must call start() before tabRow.
 */
package org.galsavik.meet;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsavik.rilconferences.R;

import app.main.core.chat.ui.groups.state.GroupsChangeBus;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.chat.view.activity.ChatActivity;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.contacts.view.activity.AddContactActivity;
import org.galsavik.meet.contacts.view.activity.ChannelDetailsActivity;
import org.galsavik.meet.contacts.view.activity.ContactRequestActivity;
import org.galsavik.meet.contacts.view.activity.DialOutVCRoomActivity;
import org.galsavik.meet.contacts.view.activity.GlobalSearchActivity;
import org.galsavik.meet.contacts.view.activity.InteroperabilitySupportActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.galsavik.meet.profile.view.activity.ContactProfileDetailsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends BackendTest {
    /**
     * Recreated before every test, so no test depends on users left by another.
     */
    private BackendServer.User asha, ravi, meera;
    /**
     * Assigned by start(); tabRow reads its window, so calling tabRow first would throw
     * NullPointerException.
     */
    private NewDashboardActivity dashboard;

    @Before
    public void signInAsha() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        ravi = server.addUser("Ravi", "ravi@other.org", "9000000001");
        meera = server.addUser("Meera", "meera@example.com", "9000000002");
        // Only this pair is connected, so the third user stays a stranger who must be asked,
        // invited or found through search.
        server.connect(asha, ravi);
        // start() builds the dashboard from whatever the splash screen launches, so the session
        // has to exist before any activity is created.
        signIn(asha);
    }

    /** The app starts from the launcher into the dashboard (socket, contacts and app config loaded). */
    private NewDashboardActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash screen's delayed work; without this idle, getNextStartedActivity below
        // returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Builds the dashboard from the exact intent the splash screen started, so its extras and
        // component are the ones the app chose.
        dashboard = Robolectric.buildActivity(NewDashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Waits for three independent start-up loads: presence reaching "online", the organisation
        // value in the contact manager, and the stored app config key. Tests read each of these
        // later.
        waitUntil(() -> "online".equals(asha.presence) && MainApplication.instance.contactManager.organisation.getValue() != null
                && UserPreferences.sharedPreferences.contains("ip_max_limit"));
        return dashboard;
    }

    /** Taps what a user taps and opens the screen it starts. */
    private <T extends Activity> T open(Activity from, View tapped, Class<T> screen) {
        tapped.performClick();
        // getNextStartedActivity consumes the queued intent, so a later call in the same test sees
        // only what is started after this tap.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the tap opened some other screen, instead of building the wrong activity
        // and failing later in a confusing way.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first view in child order whose text equals the argument
     * exactly, or null. Matching is exact, so dashboard rows must be looked up with their two
     * leading spaces, for example "  Ravi".
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so leaf views never enter the loop and
        // are not cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View tabRow(String text) {
        // The row appears only once the contact list has loaded. The lambda's result is not kept,
        // so the view is looked up once more after the wait.
        waitUntil(() -> find(dashboard.getWindow().getDecorView(), text) != null);
        return find(dashboard.getWindow().getDecorView(), text);
    }

    private static View item(RecyclerView list, int position) {
        // A RecyclerView that has not been laid out has no view holders. Measuring at an exact
        // 1080 px width and unbounded height, then laying out, binds every item.
        // findViewHolderForAdapterPosition still returns null for a position that was not bound,
        // and .itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String status(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.request_status)).getText().toString();
    }

    private static void tapInDialog(String text) {
        // Searches only the most recently shown dialog and throws NullPointerException if no view
        // there has this exact text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Granting these in the shadow application lets call buttons start a call instead of asking
     * the user for permissions.
     */
    private static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void addContactAsksByEmailOrPhoneAndTheRequestsShowIt() {
        // Java evaluates arguments left to right, so start() assigns dashboard before
        // dashboard.findViewById runs.
        AddContactActivity add = open(start(), dashboard.findViewById(R.id.contacts_add), AddContactActivity.class);
        EditText bar = add.findViewById(R.id.et_add_contact_searchbar);
        // Tapping the empty bar already enables submit; once the field is cleared, submit is
        // disabled again.
        bar.performClick();
        assertTrue(add.submitButton.isEnabled());
        // The signed-in user's own email must be rejected with a message, and no request is
        // created.
        bar.setText("asha@example.com");
        add.submitButton.performClick();
        waitUntil(() -> "You cannot add yourself".equals(text(add, R.id.could_not_find_text)));
        add.clearSearchButton.performClick();
        assertEquals("", bar.getText().toString());
        assertFalse(add.submitButton.isEnabled());

        bar.setText("new.person@example.com");
        add.submitButton.performClick();
        // An address unknown to the backend becomes an invitation candidate, and the app moves to
        // the requests screen.
        waitUntil(() -> asha.candidates.contains("new.person@example.com") && shadowOf(add).peekNextStartedActivity() != null);
        // Consuming this intent ensures the next peek sees only the navigation caused by the
        // following submit.
        assertEquals(ContactRequestActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // The padding shows that input is trimmed, because the request must still reach the user
        // with this number.
        bar.setText(" 9000000002 ");
        add.submitButton.performClick();
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(meera, server.contactRequests.get(0).to);
        ContactRequestActivity requests = Robolectric.buildActivity(ContactRequestActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // Two sent rows are expected: the real request, which is pending, and the email
        // invitation. pendingRequests counts only the real request.
        waitUntil(() -> requests.sentAdapter.getItemCount() == 2 && requests.sentAdapter.pendingRequests.size() == 1);
        assertEquals("Meera", ((TextView) item(requests.sentRequestsList, 0).findViewById(R.id.request_name)).getText().toString());
        assertEquals(requests.getString(R.string.request_pending), status(requests.sentRequestsList, 0));
        assertEquals(requests.getString(R.string.request_invited), status(requests.sentRequestsList, 1));
        // Decline on a sent row cancels the request, which removes it on the server and leaves
        // only the invitation row.
        item(requests.sentRequestsList, 0).findViewById(R.id.request_decline).performClick();
        waitUntil(() -> server.contactRequests.isEmpty() && requests.sentAdapter.getItemCount() == 1);
        assertEquals(requests.getString(R.string.request_cancelled), ShadowToast.getTextOfLatestToast());

        // With the user's sessions ended, the next submit is rejected. The app must sign out,
        // finish, and return to the introduction.
        server.endSessions(asha);
        add.submitButton.performClick();
        waitUntil(add::isFinishing);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new UserPreferences(add).isLoggedIn());
    }

    @Test
    public void receivedRequestsAreAcceptedOrDeclinedAndPullToRefreshLoadsThem() throws Exception {
        // Created now but asked only after the first request is handled, so the first load shows
        // exactly one received request.
        BackendServer.User kiran = server.addUser("Kiran", "kiran@example.com", "9000000003");
        server.askToConnect(meera, asha);
        ContactRequestActivity requests = open(start(), dashboard.findViewById(R.id.contacts_requests), ContactRequestActivity.class);
        waitUntil(() -> requests.receivedAdapter.getItemCount() == 1);
        item(requests.receivedRequestsList, 0).findViewById(R.id.request_accept).performClick();
        // Accepting must update three places: the server's connections, the received list, and the
        // locally synced contacts, which must now hold the new contact's id.
        waitUntil(() -> asha.connections.contains(meera) && requests.receivedAdapter.getItemCount() == 0
                && MainApplication.instance.contactManager.getLocalSyncContacts().getValue().stream().anyMatch(c -> c.id.equals(meera.userId)));
        assertEquals(View.VISIBLE, requests.noRequestLayout.getVisibility());

        server.askToConnect(kiran, asha);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Calling
        // onRefresh through reflection stands in for the pull gesture, so it depends on the
        // library keeping that field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(requests.swipeRefresh)).onRefresh();
        waitUntil(() -> requests.receivedAdapter.getItemCount() == 1);
        item(requests.receivedRequestsList, 0).findViewById(R.id.request_decline).performClick();
        // Index 1 is used because the accepted request is still held at index 0 of
        // server.contactRequests.
        waitUntil(() -> "declined".equals(server.contactRequests.get(1).status) && requests.receivedAdapter.getItemCount() == 0);
        assertFalse(asha.connections.contains(kiran));
        // The cancel button closes the requests screen without further confirmation.
        requests.findViewById(R.id.cancel_button).performClick();
        assertTrue(requests.isFinishing());
    }

    @Test
    public void searchFindsPeopleRoomsAndGroupsInvitesAndOpensThem() {
        // The room and group belong to the unconnected user, so search has to find items the
        // signed-in user does not own.
        server.addRoom("Board room", meera);
        server.addGroup("Board members", meera, asha, ravi);
        // A user with no phone number must still be found by name.
        server.addUser("Tara", "tara@example.com", null);
        GlobalSearchActivity search = open(start(), dashboard.findViewById(R.id.contacts_search), GlobalSearchActivity.class);
        EditText field = search.findViewById(R.id.searchEdit);
        RecyclerView people = search.findViewById(R.id.recyclerView_search);
        RecyclerView rooms = search.findViewById(R.id.recyclerview_vc);
        RecyclerView groups = search.findViewById(R.id.recyclerview_group);
        // A query that matches nothing shows the no-result layout and quotes the query back to the
        // user.
        field.setText("zzz");
        waitUntil(() -> search.findViewById(R.id.no_result_text_layout).getVisibility() == View.VISIBLE);
        assertEquals("No results for \"zzz\"", text(search, R.id.no_result_text));
        field.setText("r");
        // The single letter is expected to match three people, one room and one group. All three
        // lists load asynchronously, hence the wait.
        waitUntil(() -> people.getAdapter().getItemCount() == 3 && rooms.getAdapter().getItemCount() == 1 && groups.getAdapter().getItemCount() == 1);
        item(people, 0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ContactProfileDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The connected contact is expected first, and the profile receives that contact as a
        // LocalSyncContacts parcel.
        assertEquals(ravi.userId, ((LocalSyncContacts) profile.getParcelableExtra("userModel")).getId());
        item(rooms, 0).performClick();
        // Room rows open the profile screen flagged with isVC set to true.
        assertTrue(shadowOf(search).getNextStartedActivity().getBooleanExtra("isVC", false));

        // Registers one fake share target for plain-text ACTION_SEND. The invite chooser therefore
        // offers that app as item 0 and a copy option as item 1.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.whatsapp";
        app.activityInfo.name = "Share";
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        search.findViewById(R.id.invite_person).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shared = shadowOf(search).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        search.findViewById(R.id.invite_person).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The clipboard must hold the same text the share intent carried, so both invite paths
        // send the same message.
        assertEquals(shared.getStringExtra(Intent.EXTRA_TEXT), search.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        item(groups, 0).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals("Board members", chat.getStringExtra("name"));
        assertEquals(meera.userId, chat.getStringExtra("owner"));
        // Members are compared as a set because their order in the intent is not asserted.
        assertEquals(java.util.Set.of(meera.userId, asha.userId, ravi.userId), new java.util.HashSet<>(chat.getStringArrayListExtra("members")));
        // Opening a group chat also finishes the search screen.
        assertTrue(search.isFinishing());
        assertEquals("Board members", text(Robolectric.buildActivity(ChatActivity.class, chat).setup().get(), R.id.chat_title));
        // The chat is created on the server only after ChatActivity is set up.
        waitUntil(() -> server.chatOf(meera, asha, ravi) != null);
    }

    @Test
    public void contactAndRoomProfilesShowPresenceCallChatAndMarkFavourites() {
        // Set before start() so the profile shows busy from its first load.
        ravi.presence = "busy";
        server.addRoom("Board room", meera);
        ContactProfileDetailsActivity profile = open(start(), tabRow("  Ravi"), ContactProfileDetailsActivity.class);
        waitUntil(() -> profile.getString(R.string.busy).equals(text(profile, R.id.available_Text)));
        // The stored number is shown with the country prefix, while the dial intent later uses it
        // without the prefix.
        assertEquals("+91 9000000001", text(profile, R.id.profileNumberTextView));
        // The star toggles the favourite. The second tap removes it and shows a toast naming the
        // contact.
        profile.findViewById(R.id.star_profileImageView).performClick();
        waitUntil(() -> profile.isFavourite && asha.favourites.size() == 1);
        profile.findViewById(R.id.star_profileImageView).performClick();
        waitUntil(() -> !profile.isFavourite && asha.favourites.isEmpty());
        assertEquals("Ravi removed from favourites", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.meet_img).performClick();
        // Before permissions are granted, the call button asks for them, with camera requested
        // first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        grantCallPermissions();
        profile.findViewById(R.id.meetText).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        // The call must use the first meeting the server recorded as started by the signed-in
        // user.
        assertEquals(asha.startedMeetings.get(0), Conference.getOngoingCall().meetingId);
        // Discards the screen the call launched, so the next read returns the dial intent.
        shadowOf(profile).getNextStartedActivity();
        profile.findViewById(R.id.phone_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the dial intent queued by the confirmation is actually started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:9000000001", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.layout_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ravi.userId, chat.getStringExtra("context"));
        // The members list is compared in order: the contact first, then the signed-in user.
        assertEquals(java.util.List.of(ravi.userId, asha.userId), chat.getStringArrayListExtra("members"));
        assertTrue(profile.isFinishing());

        ContactProfileDetailsActivity room = open(dashboard, tabRow("  Board room"), ContactProfileDetailsActivity.class);
        assertEquals("Board room", text(room, R.id.name_text));
        // Room profiles hide the chat action but can still be marked as favourites.
        assertEquals(View.GONE, room.findViewById(R.id.layout_chat).getVisibility());
        room.findViewById(R.id.star_profileImageView).performClick();
        // The favourite entry stores "vc" as its second element when it is a room.
        waitUntil(() -> room.isFavourite && asha.favourites.size() == 1 && "vc".equals(asha.favourites.get(0)[1]));
    }

    @Test
    public void groupDetailsRenameFavouriteMembersInviteCallAndDelete() {
        // Connecting this user makes her available to the group invite dialog later.
        server.connect(asha, meera);
        BackendServer.Group group = server.addGroup("Team", asha, ravi);
        // members is the server's live set, so moving members here leaves the signed-in user in a
        // group she does not own. The Solo screen is used to check owner-only actions.
        java.util.Set<BackendServer.User> solo = server.addGroup("Solo", meera).members;
        solo.add(asha);
        solo.remove(meera);
        ChannelDetailsActivity details = open(start(), tabRow("  Team"), ChannelDetailsActivity.class);
        assertEquals("2 members", text(details, R.id.member_label));
        details.findViewById(R.id.nameLayout).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.group_name_input)).setText("Core team");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Core team".equals(text(details, R.id.channelTitle)) && "Core team".equals(group.name));
        // Resets the flag first, so the wait proves the socket event set it rather than an earlier
        // change.
        GroupsChangeBus.getInstance().groupListChange.setValue(false);
        server.emit(asha, "GroupAddOrEdit", new com.google.gson.JsonObject());
        waitUntil(() -> Boolean.TRUE.equals(GroupsChangeBus.getInstance().groupListChange.getValue()));

        // On this screen the view with id video toggles the favourite.
        details.findViewById(R.id.video).performClick();
        waitUntil(() -> details.isFavourite && asha.favourites.size() == 1);
        details.findViewById(R.id.video).performClick();
        waitUntil(() -> !details.isFavourite && asha.favourites.isEmpty());
        details.findViewById(R.id.invite_members).performClick();
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ((ViewGroup) invite.findViewById(R.id.invite_list)).getChildAt(0)).setChecked(true);
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> group.members.contains(meera) && "3 members".equals(text(details, R.id.member_label)));
        details.findViewById(R.id.memberLayout).performClick();
        // Tapping a member's name in the member dialog removes that member.
        tapInDialog("Ravi");
        waitUntil(() -> !group.members.contains(ravi) && "2 members".equals(text(details, R.id.member_label)));

        grantCallPermissions();
        details.findViewById(R.id.layoutMore).performClick();
        tapInDialog(details.getString(R.string.group_call));
        waitUntil(() -> Conference.getOngoingCall() != null);
        details.findViewById(R.id.layoutMore).performClick();
        tapInDialog(details.getString(R.string.delete_group));
        waitUntil(details::isFinishing);
        assertFalse(server.groups.containsKey(group.id));
        // Deleting finishes the screen with result code 300 and a "removed" extra, so the caller
        // can drop the group.
        assertEquals(300, shadowOf(details).getResultCode());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("removed", false));

        ChannelDetailsActivity other = open(dashboard, tabRow("  Solo"), ChannelDetailsActivity.class);
        // The invite action is hidden for a group the user does not own.
        assertEquals(View.GONE, other.inviteMembers.getVisibility());
        other.findViewById(R.id.layoutMore).performClick();
        tapInDialog(other.getString(R.string.group_call));
        // With the signed-in user as the only member, the group call is refused with a validation
        // toast and no call starts.
        assertEquals(other.getString(R.string.group_call_validation), ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.layoutMore).performClick();
        tapInDialog(other.getString(R.string.delete_group));
        // The server refuses the delete for a non-owner, and the screen stays open.
        waitUntil(() -> "Only the group's owner can delete it".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    @Test
    public void dialOutChecksTheAddressAndCallsTheRoomSystemIntoTheUsersRoom() {
        InteroperabilitySupportActivity interop = open(start(), dashboard.findViewById(R.id.contacts_room_systems), InteroperabilitySupportActivity.class);
        assertEquals(interop.getString(R.string.interoperability_support), text(interop, R.id.name_text));
        DialOutVCRoomActivity dial = open(interop, interop.findViewById(R.id.startCallText), DialOutVCRoomActivity.class);
        // Blocked ranges load asynchronously, and address checks need them, so the test waits for
        // them first.
        waitUntil(() -> !dial.blockedIpRanges.isEmpty());
        EditText address = dial.findViewById(R.id.et_ip_address);
        // 300 is not a valid octet. The button is not clickable, yet a click still shows the
        // format toast.
        address.setText("300.1.2.3");
        assertFalse(dial.startCallText.isClickable());
        dial.startCallText.performClick();
        assertEquals(dial.getString(R.string.valid_ip_address), ShadowToast.getTextOfLatestToast());
        grantCallPermissions();
        // A 10.x address passes the format check but is refused with the invalid-address toast.
        address.setText("10.1.2.3");
        dial.startCallText.performClick();
        assertEquals(dial.getString(R.string.invalid_ip_address), ShadowToast.getTextOfLatestToast());
        address.setText("203.0.113.7");
        java.util.List<java.util.List<String>> blocked = dial.blockedIpRanges;
        // With the loaded ranges replaced by an empty list, the same public address is refused as
        // private. Restoring the list afterwards lets the call go through.
        dial.blockedIpRanges = new java.util.ArrayList<>();
        dial.startCallText.performClick();
        assertEquals(dial.getString(R.string.private_ip_not_allowed), ShadowToast.getTextOfLatestToast());

        dial.blockedIpRanges = blocked;
        dial.vcTypeGroup.check(R.id.rb_h323);
        dial.startCallText.performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        // The server's record must match this exact JSON, including field order. Its meeting id is
        // the one the app's ongoing call uses.
        assertEquals("{\"userId\":\"" + asha.userId + "\",\"type\":\"h323\",\"ip\":\"203.0.113.7\",\"meetingId\":\""
                + Conference.getOngoingCall().meetingId + "\",\"status\":\"dialing\"}", server.dialOuts.get(0).toString());
        interop.findViewById(R.id.dialBack).performClick();
        // Back on the interoperability screen finishes it.
        assertTrue(interop.isFinishing());
    }
}
