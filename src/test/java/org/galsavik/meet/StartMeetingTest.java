/*
 * Exercises starting meetings and editing the personal meeting room, with a user signed in before
 * each test. openStart reaches the start screen the way a user does: from the dashboard, once the
 * profile has stored a personal meeting id, optionally with camera, microphone and phone-state
 * permissions granted. openPersonalRoom continues from there to the room settings. Outcomes are
 * checked on Conference's ongoing call, on the backend server's user record and in
 * UserPreferences. The last test points the base URL at a mock server that answers 400, and
 * collects RxJava errors to show the failure is handled while the screen stays open.
 */
package org.galsavik.meet;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.galsavik.meet.common.utilities.HelperUtility;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.conference.ConferenceActivity;
import org.galsavik.meet.dashboard.view.activity.EditPersonalMeetingActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.dashboard.view.activity.StartMeetingActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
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
public class StartMeetingTest extends BackendTest {
    /**
     * The user every test acts as. It is created in the setup so that its started meetings,
     * personal meeting id, pin and room settings can be read back.
     */
    private BackendServer.User asha;

    @Before
    public void signInAsha() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        signIn(asha);
    }

    /** Start a meeting, as the dashboard's Meet tab opens it once the profile has loaded. */
    private StartMeetingActivity openStart(boolean permitted) {
        if (permitted) {
            // Granted before the dashboard is built, so the start screen has these permissions
            // from the outset.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        }
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // The start button is used only after the profile load has stored a personal meeting id,
        // so the dashboard is waited on until it is non-empty.
        waitUntil(() -> !new UserPreferences(dashboard).getPersonalMeetingId().isEmpty());
        dashboard.findViewById(R.id.meet_start).performClick();
        return Robolectric.buildActivity(StartMeetingActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private EditPersonalMeetingActivity openPersonalRoom() {
        StartMeetingActivity start = openStart(false);
        start.findViewById(R.id.button_personal_meeting_setting).performClick();
        return Robolectric.buildActivity(EditPersonalMeetingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void instantMeetingStartsACallInANewOrThePersonalRoom() {
        StartMeetingActivity start = openStart(true);
        // The personal meeting id is shown with a space as separator, as formatMeetingId produces
        // it.
        assertEquals(HelperUtility.formatMeetingId(asha.personalMeetingId, ' '), ((TextView) start.findViewById(R.id.pmi_value)).getText().toString());
        start.findViewById(R.id.start_meeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        // With the default choices the call goes into a newly created meeting, the first the
        // server recorded for the user, and not into the personal room.
        assertEquals(asha.startedMeetings.get(0), Conference.getOngoingCall().meetingId);
        assertFalse(asha.personalMeetingId.equals(Conference.getOngoingCall().meetingId));
        assertEquals(ConferenceActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        ConferenceActivity call = Robolectric.buildActivity(ConferenceActivity.class).setup().get();
        // The conference screen reports the user's name and that video is off by default.
        assertEquals("In the call as Asha Rao, video off", ((TextView) call.findViewById(R.id.conference_status)).getText().toString());
        call.findViewById(R.id.leave_call).performClick();
        assertNull(Conference.getOngoingCall());

        // Selecting the personal meeting id and the video option sends the next call into the
        // personal room with video enabled.
        start.findViewById(R.id.personal_meeting_id).performClick();
        start.findViewById(R.id.video_option).performClick();
        start.findViewById(R.id.start_meeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        assertEquals(asha.personalMeetingId, Conference.getOngoingCall().meetingId);
        assertTrue(Conference.getOngoingCall().enableVideo);
    }

    @Test
    public void withoutPermissionsOrNetworkNoMeetingStarts() {
        StartMeetingActivity start = openStart(false);
        start.findViewById(R.id.start_meeting).performClick();
        // Three permissions are requested, with phone state third.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(start).getLastRequestedPermission().requestedPermissions[2]);
        // Answering the request with the first permission denied brings up a dialog asking the
        // user to allow the permissions.
        start.onRequestPermissionsResult(1, new String[3], new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.allow_permissions), ((TextView) settings.findViewById(android.R.id.message)).getText().toString());

        // With every permission granted but no active network, the start is refused with a toast
        // and no meeting reaches the server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        shadowOf((ConnectivityManager) start.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start.findViewById(R.id.start_meeting).performClick();
        assertEquals(start.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(asha.startedMeetings.isEmpty());
    }

    @Test
    public void personalRoomPinAndOptionsAreSaved() {
        EditPersonalMeetingActivity room = openPersonalRoom();
        EditText pin = room.findViewById(R.id.PINnumber);
        // The pin the screen loads already passes isValidPin. "abcde" does not, so it shows the
        // inline error at once, and saving with it shows a failure dialog.
        assertTrue(HelperUtility.isValidPin(pin.getText().toString()));
        pin.setText("abcde");
        assertEquals(View.VISIBLE, room.findViewById(R.id.passwordErrorTextView).getVisibility());
        room.findViewById(R.id.tv_save).performClick();
        assertEquals(room.getString(R.string.invalid_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.signupFailText)).getText().toString());

        SwitchCompat waiting = room.findViewById(R.id.enableWaitingRoomSwitch);
        SwitchCompat beforeHost = room.findViewById(R.id.allowJoinBeforeSwitch);
        // Each row tap toggles the switch in that row. The assertions fix the states after each
        // sequence of taps, so reordering the taps changes what they expect.
        room.findViewById(R.id.enableWaitingRoomLayout).performClick();
        room.findViewById(R.id.allowJoinBeforeLayout).performClick();
        assertFalse(waiting.isChecked());
        room.findViewById(R.id.enableWaitingRoomLayout).performClick();
        assertTrue(waiting.isChecked());
        assertFalse(beforeHost.isChecked());
        // Tapping plain mute and then hard mute leaves plain mute unchecked, and the saved
        // settings carry the hard mute.
        room.findViewById(R.id.mute_participants_on_entry_layout).performClick();
        room.findViewById(R.id.hard_mute_participants_on_entry_layout).performClick();
        assertFalse(((SwitchCompat) room.findViewById(R.id.switch_mute_participants_on_entry)).isChecked());

        pin.setText("Ab3xY");
        room.findViewById(R.id.tv_save).performClick();
        waitUntil(room::isFinishing);
        // A valid pin is saved both on the server and in UserPreferences. The room settings get
        // their own wait before they are read.
        assertEquals("Ab3xY", asha.roomPin);
        assertEquals("Ab3xY", new UserPreferences(room).getRoomPin());
        waitUntil(() -> asha.roomSettings.has("waitingRoom"));
        assertTrue(asha.roomSettings.get("waitingRoom").getAsBoolean());
        assertTrue(asha.roomSettings.get("participantHardAudioMute").getAsBoolean());
    }

    @Test
    public void expiredSessionOnSaveSignsOut() {
        EditPersonalMeetingActivity room = openPersonalRoom();
        // Ending the sessions makes the save fail as an expired session, which signs the user out
        // and opens the introduction.
        server.endSessions(asha);
        room.findViewById(R.id.meetingPasswordRLayout).performClick();
        room.findViewById(R.id.tv_save).performClick();
        waitUntil(room::isFinishing);
        assertEquals(IntroductionActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new UserPreferences(room).isLoggedIn());
        // Idling runs whatever the sign-out left queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveAnsweredWithAnEmptyErrorKeepsTheScreen() throws Exception {
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // Errors that RxJava cannot deliver are collected in this list instead of going to the
        // default handler, so any such error shows up in the assertion below.
        RxJavaPlugins.setErrorHandler(crashes::add);
        EditPersonalMeetingActivity room = openPersonalRoom();
        MockWebServer failing = new MockWebServer();
        // Two 400 answers are queued because the save makes two requests, as the wait on the
        // request count expects.
        failing.enqueue(new MockResponse().setResponseCode(400));
        failing.enqueue(new MockResponse().setResponseCode(400));
        failing.start();
        // Pointing base_url at the mock server sends the save's requests there.
        UserPreferences.editor.putString("base_url", failing.url("/").toString()).commit();
        room.findViewById(R.id.tv_save).performClick();
        // The save counts as done once both requests have arrived and the dialog it showed has
        // closed.
        waitUntil(() -> failing.getRequestCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        failing.shutdown();
        // Reset comes before the asserts, so a failing assertion does not leave the handler
        // installed.
        RxJavaPlugins.reset();
        assertTrue(crashes.isEmpty());
        assertFalse(room.isFinishing());
    }
}
