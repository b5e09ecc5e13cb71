/*
 * Tests the participant picker as it is opened from the signed-in dashboard. openInvite sets up
 * users, a group and a limit of four participants on the backend, signs Asha in and waits for the
 * dashboard to load that state. It then starts InviteMeetingActivity with no invitees and one
 * outside contact. find walks the view tree for a shown TextView by its text, and tap, text and
 * tab wrap it with waits and tab switches. The tests pick and drop people and groups across the
 * tabs and the selected-items strip, then read the result intent handed back to the caller.
 */
package org.galsavik.meet;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavik.rilconferences.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.schedule.model.Participants;
import org.galsavik.meet.schedule.view.activity.InviteMeetingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteMeetingTest extends BackendTest {
    /**
     * The picker under test, rebuilt before each test.
     */
    private InviteMeetingActivity invite;
    /**
     * The outside contact passed in other_contacts. The returned list is compared against it with
     * equals.
     */
    private Participants dev;

    /**
     * Asha's contact Ravi, her colleague Meera and the group Design (Ravi, Asha, Kiran); invites
     * may reach 4 people. The picker starts as a caller starts it, from the signed-in app, with
     * the invitees so far (none) and one other contact (Dev, by email).
     */
    @Before
    public void openInvite() {
        BackendServer.User asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        BackendServer.User ravi = server.addUser("Ravi", "ravi@elsewhere.org", "9000000001");
        server.addUser("Meera", "meera@example.com", "9000000002");
        server.addGroup("Design", ravi, asha, server.addUser("Kiran", "kiran@elsewhere.org", "9000000003"));
        server.connect(asha, ravi);
        server.maxParticipants = 4;
        signIn(asha);
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // Waits until the dashboard has loaded the organisation and stored the limit of four, so
        // the picker opens with that state in place.
        waitUntil(() -> MainApplication.instance.contactManager.organisation.getValue() != null
                && new app.main.core.common.utils.UserPreferences(dashboard).getMaxParticipants() == 4);
        dev = new Participants();
        dev.type = "OTHERS";
        // Dev has no account on the server, and his user id is his email.
        dev.userId = dev.email = "dev@outside.org";
        dev.name = "Dev";
        ArrayList<Participants> others = new ArrayList<>(List.of(dev));
        Intent intent = new Intent(dashboard, InviteMeetingActivity.class)
                .putParcelableArrayListExtra("invitees_list", new ArrayList<Participants>())
                .putParcelableArrayListExtra("other_contacts", others);
        invite = Robolectric.buildActivity(InviteMeetingActivity.class, intent).setup().get();
        // Ravi showing in the list means the contacts have finished loading.
        waitUntil(() -> find(invite.findViewById(R.id.rootLayout), "Ravi") != null);
    }

    private static TextView find(View view, String text) {
        // Only shown views match, so rows hidden by a search filter or by an unselected tab are
        // skipped. The search is depth-first, and the first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition stops the descent at leaf views before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Returns null when no shown TextView carries exactly this text.
        return null;
    }

    /** Taps the shown item of that name in the tab's list (R.id.rootLayout) or the strip. */
    private void tap(String name, int listId) {
        // Waits for the row first, because the lists fill after an asynchronous load.
        waitUntil(() -> find(invite.findViewById(listId), name) != null);
        find(invite.findViewById(listId), name).performClick();
    }

    private String text(int id) {
        return ((TextView) invite.findViewById(id)).getText().toString();
    }

    private void tab(int id) {
        ((BottomNavigationView) invite.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Runs main-looper work posted within the next 100 ms, so the new tab's list is shown
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void peopleAndGroupsChosenFromBothTabsGoBackToTheCaller() {
        // The count starts at 1 because Dev, passed in other_contacts, is already counted.
        assertEquals("1", text(R.id.participantsCount));
        tap("Ravi", R.id.rootLayout);
        assertEquals("2", text(R.id.participantsCount));
        tab(R.id.ic_bottombar_groups);
        // Switching to the groups tab swaps the header text.
        assertEquals(invite.getString(R.string.choose_a_group_to_schedule_meeting), text(R.id.tv_header));
        tap("Design", R.id.rootLayout);
        // Dev, Ravi, Asha, Kiran: Ravi counts once.
        assertEquals("4", text(R.id.participantsCount));

        tab(R.id.ic_bottombar_directory);
        tap("Meera", R.id.rootLayout);
        // Meera would be a fifth person against the limit of four, so the picker shows the limit
        // dialog and leaves her unchecked.
        assertEquals(invite.getString(R.string.corporate_max_participant_to_call, 4),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(((CheckBox) find(invite.findViewById(R.id.rootLayout), "Meera")).isChecked());

        // Tapping Ravi in the strip of chosen items removes him and also unticks his row in the
        // list.
        tap("Ravi", R.id.recyclerView_selectedItems);
        assertFalse(((CheckBox) find(invite.findViewById(R.id.rootLayout), "Ravi")).isChecked());
        EditText search = invite.findViewById(R.id.searchEdit);
        search.requestFocus();
        search.setText("mee");
        // With "mee" typed into the focused field, Ravi drops out of the list while Meera stays.
        waitUntil(() -> find(invite.findViewById(R.id.rootLayout), "Ravi") == null);
        assertTrue(find(invite.findViewById(R.id.rootLayout), "Meera").isShown());

        invite.findViewById(R.id.add_participant).performClick();
        // add_participant ends the picker with result code 1 and the chosen items.
        assertEquals(1, shadowOf(invite).getResultCode());
        Intent result = shadowOf(invite).getResultIntent();
        ArrayList<Participants> invitees = result.getParcelableArrayListExtra("invitees_list");
        // Only the Design group is left, because Ravi was removed and Meera was refused. The group
        // carries its three member ids.
        assertEquals(1, invitees.size());
        assertEquals("GROUP", invitees.get(0).type);
        assertEquals(3, invitees.get(0).memberIds.size());
        // other_contacts comes back unchanged.
        assertEquals(List.of(dev), result.getParcelableArrayListExtra("other_contacts"));
    }

    @Test
    public void searchClearsFromTheIconAndTheStripEmptiesToNothing() {
        EditText search = invite.findViewById(R.id.searchEdit);
        tab(R.id.ic_bottombar_groups);
        // While the field has focus, the tab's list narrows to the last text after the pause.
        search.requestFocus();
        search.setText("des");
        search.setText("zzz");
        waitUntil(() -> find(invite.findViewById(R.id.rootLayout), "Design") == null);
        // The groups tab sets the search hint meant for groups.
        assertEquals(invite.getString(R.string.searh_hint_groups), search.getHint().toString());

        // A tap on the clear icon (the right edge) empties the field; without focus the list is whole at once.
        search.clearFocus();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the field's right edge lands on the clear icon.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 1, 10, 0));
        assertEquals("", search.getText().toString());
        assertTrue(find(invite.findViewById(R.id.rootLayout), "Design").isShown());

        tap("Design", R.id.rootLayout);
        // A second tap on Design unselects it, leaving only Dev, so the count drops back to 1.
        tap("Design", R.id.rootLayout);
        assertEquals("1", text(R.id.participantsCount));
        tap("Dev", R.id.recyclerView_selectedItems);
        // With Dev removed nothing is chosen, so both the strip and the add button are hidden.
        assertEquals(View.GONE, invite.findViewById(R.id.add_participant).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.recyclerView_selectedItems).getVisibility());
        // The click still sets a result, and its other_contacts list is empty.
        invite.findViewById(R.id.add_participant).performClick();
        assertTrue(((ArrayList<?>) shadowOf(invite).getResultIntent().getParcelableArrayListExtra("other_contacts")).isEmpty());
    }
}
