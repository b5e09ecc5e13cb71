/*
 * Tests joining a meeting by ID or by personal link. The joiner is either a guest from the
 * introduction screen or signed in, arriving from the dashboard or from an incoming link.
 * personalRoom gives Asha's room a PIN and grants the call permissions. openAsGuest and
 * openSignedIn rebuild JoinMeetingActivity from the intent the previous screen started; fill types
 * the ID, PIN and name and taps join, and error waits for the inline error text. Results are read
 * from Conference.getOngoingCall, from the server's waiting map and from the screens started,
 * because a join completes through server replies that arrive after the click.
 */
package org.galsavik.meet;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.authentication.view.activity.OTPLoginActivity;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.galsavik.meet.schedule.view.activity.JoinMeetingActivity;
import org.galsavik.meet.schedule.view.activity.WaitingRoomActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest extends BackendTest {
    private BackendServer.User asha;
    private BackendServer.User ravi;

    /** Asha's personal room has a PIN; the call permissions are granted. */
    @Before
    public void personalRoom() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        ravi = server.addUser("Ravi", "ravi@example.com", "9000000001");
        // Every successful join in these tests must supply this PIN, and the wrong-PIN cases use
        // "Zz9yy".
        asha.roomPin = "Ab3x7";
        // With these three permissions granted, a join does not stop at a permission request.
        // deniedPermissionsAreAskedForBeforeJoining revokes the camera to test that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** "Join a meeting" on the signed-out introduction screen. */
    private JoinMeetingActivity openAsGuest() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        intro.findViewById(R.id.btn_join).performClick();
        // Robolectric records the started intent instead of launching it, so the join screen is
        // built from that intent with whatever extras the introduction screen added.
        return Robolectric.buildActivity(JoinMeetingActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /** "Join a meeting" on the dashboard's Meet tab, signed in (the app socket connects). */
    private JoinMeetingActivity openSignedIn(BackendServer.User user) {
        signIn(user);
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // Both the Meet tab's join button and a connected app socket must be ready before the
        // click.
        waitUntil(() -> dashboard.findViewById(R.id.meet_join) != null && SocketManager.getInstance().isConnected());
        dashboard.findViewById(R.id.meet_join).performClick();
        return Robolectric.buildActivity(JoinMeetingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private static void fill(JoinMeetingActivity join, String meeting, String pin, String name) {
        ((EditText) join.findViewById(R.id.meeting_link)).setText(meeting);
        ((EditText) join.findViewById(R.id.meeting_pin)).setText(pin);
        // A null name leaves the name field untouched, for flows where the name comes from the
        // account or the field is hidden.
        if (name != null) {
            ((EditText) join.findViewById(R.id.meeting_user_name)).setText(name);
        }
        join.findViewById(R.id.btn_joinmeeting).performClick();
    }

    private static String error(JoinMeetingActivity join) {
        // Waits for the error to show, since it follows a server reply. A caller reading several
        // errors in a row must hide tv_error between them, or this returns at once with the old
        // text.
        waitUntil(() -> join.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        return ((TextView) join.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void guestJoinsByMeetingIdAndIsRemembered() {
        JoinMeetingActivity join = openAsGuest();
        assertTrue(join.findViewById(R.id.rl_remember_me).isShown());
        // Ticks remember-me so the typed name is saved in preferences.
        join.findViewById(R.id.rl_remember_me).performClick();
        ((CompoundButton) join.findViewById(R.id.dont_connect_audio)).setChecked(true);
        fill(join, asha.personalMeetingId, "Ab3x7", "Meera");
        // The ID field regroups the typed digits into blocks of three, three and the rest, so
        // "1112223334" reads "111 222 3334".
        assertEquals(asha.personalMeetingId.substring(0, 3) + " " + asha.personalMeetingId.substring(3, 6) + " "
                + asha.personalMeetingId.substring(6), ((EditText) join.findViewById(R.id.meeting_link)).getText().toString());
        waitUntil(() -> Conference.getOngoingCall() != null);
        Conference.Params call = Conference.getOngoingCall();
        assertEquals(asha.personalMeetingId, call.meetingId);
        // A guest's display name is the typed name followed by the guest label.
        assertEquals("Meera " + join.getString(R.string.guest_label), call.displayName);
        assertTrue(call.isGuestJoin);
        // Ticking dont_connect_audio above makes the call start muted.
        assertTrue(call.isAudioMuted);
        assertEquals(asha.userId, call.hostUserId);
        // Remember-me stores the typed name under meetingusername.
        assertEquals("Meera", UserPreferences.sharedPreferences.getString("meetingusername", ""));
    }

    @Test
    public void eachCheckShowsItsMessage() {
        JoinMeetingActivity join = openAsGuest();
        fill(join, asha.personalMeetingId, "Ab3x7", "");
        // The snackbar is posted to the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = join.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(join.getString(R.string.join_meeting_empty_name), snackbar.getText().toString());

        // A three-character PIN is refused on the device with incorrect_password. The field is
        // cleared, and the now-empty PIN leaves join disabled.
        fill(join, asha.personalMeetingId, "123", "Meera");
        assertEquals(join.getString(R.string.incorrect_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", ((EditText) join.findViewById(R.id.meeting_pin)).getText().toString());
        assertFalse(join.findViewById(R.id.btn_joinmeeting).isEnabled());

        // A wrong five-character PIN goes to the server, and the server's message is shown as it
        // is.
        fill(join, asha.personalMeetingId, "Zz9yy", "Meera");
        assertEquals("Incorrect meeting PIN", error(join));
        // An ID with no meeting behind it gets the server's own message.
        fill(join, "1112223334", "Ab3x7", "Meera");
        assertEquals("No meeting has this ID", error(join));

        // Switches the field to personal links. "12345" is then refused on the device as an
        // invalid link, and no call starts.
        join.findViewById(R.id.join_with_personal_link).performClick();
        fill(join, "12345", "Ab3x7", "Meera");
        assertEquals(join.getString(R.string._join_meeting_url_validation),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(Conference.getOngoingCall());
        // Back to the meeting id: the id goes out whole.
        join.findViewById(R.id.join_with_personal_link).performClick();
        fill(join, asha.personalMeetingId, "Ab3x7", "Meera");
        waitUntil(() -> Conference.getOngoingCall() != null);
    }

    @Test
    public void threeWrongPinsAskForACaptcha() {
        JoinMeetingActivity join = openAsGuest();
        for (int i = 0; i < 3; i++) {
            fill(join, asha.personalMeetingId, "Zz9yy", "Meera");
            error(join);
            // Hiding the error again makes the next error call wait for a fresh reply instead of
            // reading the old text.
            join.findViewById(R.id.tv_error).setVisibility(View.GONE);
        }
        // After three wrong PINs the screen demands a captcha.
        waitUntil(() -> join.captchaLayout.getVisibility() == View.VISIBLE);
        String first = join.captchaId;
        join.findViewById(R.id.captcha_refresh).performClick();
        // Refreshing fetches a new captcha, so captchaId changes.
        waitUntil(() -> !join.captchaId.equals(first));

        ((EditText) join.findViewById(R.id.meeting_pin)).setText("Ab3x7");
        ((EditText) join.findViewById(R.id.captcha_code)).setText("WRONG");
        join.findViewById(R.id.btn_joinmeeting).performClick();
        // A wrong captcha answer is reported in a toast, and the join stops there.
        waitUntil(() -> "The characters do not match".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) join.findViewById(R.id.captcha_code)).setText(server.captchaText(join.captchaId));
        join.findViewById(R.id.btn_joinmeeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        // A successful join hides the captcha again.
        assertEquals(View.GONE, join.captchaLayout.getVisibility());
    }

    @Test
    public void signedInUserJoinsByLinkUnderTheirName() {
        signIn(ravi);
        new UserPreferences(RuntimeEnvironment.getApplication()).setFirstName("Ravi");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity.class)
                .putExtra("url", server.baseUrl() + "meeting/" + asha.personalMeetingId + "?pin=Ab3x7");
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class, link).setup().get();
        // The PIN is prefilled from the link, and the name field is locked because the signed-in
        // name is used.
        assertEquals("Ab3x7", ((EditText) join.findViewById(R.id.meeting_pin)).getText().toString());
        assertFalse(join.findViewById(R.id.meeting_user_name).isEnabled());
        join.findViewById(R.id.btn_joinmeeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        // The user is signed in, so this is not a guest join.
        assertFalse(Conference.getOngoingCall().isGuestJoin);
        assertEquals(asha.personalMeetingId, Conference.getOngoingCall().meetingId);
    }

    @Test
    public void shareScreenModeStartsASharingCall() {
        signIn(ravi);
        new UserPreferences(RuntimeEnvironment.getApplication()).setFirstName("Ravi");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), JoinMeetingActivity.class).putExtra("isFromShareScreen", true);
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class, share).setup().get();
        // Share-screen mode retitles the screen and hides the name field.
        assertEquals(join.getString(R.string.share_screen_title), ((TextView) join.findViewById(R.id.title)).getText().toString());
        assertFalse(join.findViewById(R.id.meeting_user_name).isShown());
        join.findViewById(R.id.btn_joinmeeting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = join.findViewById(com.google.android.material.R.id.snackbar_text);
        // Tapping join with no meeting ID gives the meeting_url_empty snackbar.
        assertEquals(join.getString(R.string.meeting_url_empty), snackbar.getText().toString());
        fill(join, asha.personalMeetingId, "Ab3x7", null);
        waitUntil(() -> Conference.getOngoingCall() != null);
        assertTrue(Conference.getOngoingCall().isScreenShare);
        // The saved room code is the meeting ID from index 6 on, so "1112223334" leaves "3334".
        assertEquals(asha.personalMeetingId.substring(6), new UserPreferences(join).getRoomCode());
    }

    @Test
    public void signedInOnlyRoomSendsAGuestToSignIn() {
        // Setting loggedInOnly on the room turns guests away.
        asha.roomSettings.addProperty("loggedInOnly", true);
        JoinMeetingActivity join = openAsGuest();
        fill(join, asha.personalMeetingId, "Ab3x7", "Meera");
        waitUntil(join::isFinishing);
        // The guest is sent to OTP sign-in, and the join screen finishes without starting a call.
        assertEquals(OTPLoginActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertNull(Conference.getOngoingCall());
    }

    @Test
    public void deniedPermissionsAreAskedForBeforeJoining() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        JoinMeetingActivity join = openAsGuest();
        fill(join, asha.personalMeetingId, "Ab3x7", "Meera");
        // With the camera denied, join asks for permissions under request code 200 instead of
        // starting the call.
        assertEquals(200, shadowOf(join).getLastRequestedPermission().requestCode);
        // A grant result of 0 for the camera does not start the call while the camera is still
        // denied, so the screen goes by the real permission state.
        join.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertNull(Conference.getOngoingCall());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the camera is actually granted, the call starts even though the permission names
        // passed in are null, which shows the arrays passed in do not decide it.
        join.onRequestPermissionsResult(200, new String[3], new int[]{0, 0, 0});
        waitUntil(() -> Conference.getOngoingCall() != null);
    }

    @Test
    public void waitingRoomLetsTheJoinerInWhenTheHostDoes() {
        // Setting waitingRoom on the room holds joiners in a waiting room until the host admits
        // them.
        asha.roomSettings.addProperty("waitingRoom", true);
        JoinMeetingActivity join = openSignedIn(ravi);
        fill(join, asha.personalMeetingId, "Ab3x7", null);
        waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        WaitingRoomActivity room = Robolectric.buildActivity(WaitingRoomActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
        assertEquals(join.getString(R.string.wait_till_host_allow), ((TextView) room.findViewById(R.id.waitingRoomMessage)).getText().toString());
        // The server lists Ravi as waiting, keyed by user id, with the value false until he is
        // admitted.
        assertEquals(Boolean.FALSE, server.waiting.get(asha.personalMeetingId).get(ravi.userId));
        assertNull(Conference.getOngoingCall());

        // Admitting Ravi on the server makes the waiting room start the call itself, with
        // fromWaitingRoom set.
        server.admit(asha.personalMeetingId, ravi.userId);
        waitUntil(() -> Conference.getOngoingCall() != null);
        assertEquals(asha.personalMeetingId, Conference.getOngoingCall().meetingId);
        assertTrue(Conference.getOngoingCall().fromWaitingRoom);
    }

    @Test
    public void leavingTheWaitingRoomStopsWaitingOnce() {
        asha.roomSettings.addProperty("waitingRoom", true);
        JoinMeetingActivity join = openAsGuest();
        fill(join, asha.personalMeetingId, "Ab3x7", "Meera");
        waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        WaitingRoomActivity room = Robolectric.buildActivity(WaitingRoomActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
        String guest = "Meera " + join.getString(R.string.guest_label);
        // A guest is keyed by display name, with the guest label included.
        assertEquals(Boolean.FALSE, server.waiting.get(asha.personalMeetingId).get(guest));
        room.findViewById(R.id.LeaveMeeting).performClick();
        assertTrue(room.isFinishing());
        // Leaving finishes the waiting room, and the server drops the guest's entry once it hears
        // of it.
        waitUntil(() -> !server.waiting.get(asha.personalMeetingId).containsKey(guest));
        // stopWaitingSent records that the waiting room sent its stop-waiting message.
        assertTrue(room.stopWaitingSent);
    }
}
