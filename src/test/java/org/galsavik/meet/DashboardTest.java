/*
 * Tests dashboard start-up, tab switching, back-to-exit, settings, notification extras, update
 * prompts and sign-out under Robolectric against BackendTest's in-process backend. Before each
 * test a single user is created and signed in. start() runs the splash screen's one-second delay,
 * copies the given extras onto the intent the splash started, and builds NewDashboardActivity from
 * it. texts() flattens the window's text so one assertion can check both content and order.
 * Effects from the backend are awaited with waitUntil, and timed UI work is advanced by idling the
 * main looper.
 */
package org.galsavik.meet;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsavik.rilconferences.R;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends BackendTest {
    private BackendServer.User asha;

    @Before
    public void signInAsha() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        signIn(asha);
    }

    /** The app starts from the launcher into the dashboard, with the given notification extras. */
    private NewDashboardActivity start(Intent extras) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // putExtras merges the test's extras into the splash screen's intent, so the dashboard
        // receives them alongside its normal launch data.
        Intent home = shadowOf(splash).getNextStartedActivity().putExtras(extras);
        return Robolectric.buildActivity(NewDashboardActivity.class, home).setup().get();
    }

    private static String texts(View view) {
        // Adds each TextView's text followed by a newline, depth-first. Consecutive rows "  Ravi",
        // "In your organisation" and "  Meera" become "  Ravi\nIn your organisation\n  Meera\n",
        // so a single contains check also checks their order.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startUpLoadsContactsProfileDeviceAndPresence() {
        // Blanks the stored phone so the wait can observe start-up filling it in again from the
        // profile.
        UserPreferences.editor.putString("phone", "").commit();
        server.connect(asha, server.addUser("Ravi", "ravi@other.org", "9000000001"));
        server.addUser("Meera", "meera@example.com", "9000000002");
        NewDashboardActivity activity = start(new Intent());
        View root = activity.getWindow().getDecorView();
        // Waits for presence, device registration, the refilled phone, the contact rows in order
        // and the empty-meetings message. These arrive independently.
        waitUntil(() -> "online".equals(asha.presence) && !asha.devices.isEmpty()
                && !UserPreferences.sharedPreferences.getString("phone", "").isEmpty()
                && texts(root).contains("  Ravi\nIn your organisation\n  Meera")
                && texts(root).contains(activity.getString(R.string.no_upcoming_meetings)));
        // Exactly one device is registered, and it is the FCM token stored on the device.
        assertEquals(Collections.singletonList(new UserPreferences(activity).getFcmToken()), asha.devices);
        assertEquals("9876543210", UserPreferences.sharedPreferences.getString("phone", ""));
        // The dashboard opens on the meetings tab.
        assertEquals(activity.getTabTitles().indexOf("MEETINGS"), activity.getViewPager().getCurrentItem());
    }

    @Test
    public void bottomBarSwitchesTabsAndBackTwiceExits() {
        NewDashboardActivity activity = start(new Intent());
        activity.findViewById(R.id.ic_bottombar_contact).performClick();
        assertEquals(activity.getTabTitles().indexOf("CONTACTS"), activity.getViewPager().getCurrentItem());
        activity.findViewById(R.id.ic_bottombar_help).performClick();
        assertEquals(activity.getTabTitles().indexOf("HELP"), activity.getViewPager().getCurrentItem());

        activity.onBackPressed();
        // The first back press only shows a toast and keeps the activity open.
        assertEquals(activity.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2000 ms the next back press counts as a first press again. Only the third press,
        // made within the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedMeetingSettingsAreSentToTheBackend() {
        NewDashboardActivity activity = start(new Intent());
        activity.findViewById(R.id.settings_meeting).performClick();
        // Executes pending transactions so the dialog fragment is attached before it is looked up
        // by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("meetingSettingGlobal"))
                .getDialog().findViewById(R.id.turn_on_video).performClick();
        waitUntil(() -> asha.settings.has("videoEnabled"));
        // Turning video off sends the settings, and audio stays enabled in the same update.
        assertFalse(asha.settings.get("videoEnabled").getAsBoolean());
        assertTrue(asha.settings.get("audioEnabled").getAsBoolean());
    }

    @Test
    public void feedbackExtraAsksForARating() {
        NewDashboardActivity activity = start(new Intent().putExtra("can_ask_feedback", true).putExtra("meeting_id", "m-42"));
        // The rating dialog is posted to the main looper, so it exists only after idling. Item 0
        // sends the rating "Great" for the meeting id in the extras.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> !server.feedback.isEmpty());
        assertEquals(Collections.singletonList("m-42: Great"), server.feedback);
    }

    @Test
    public void scheduledMeetingExtraOpensTheMeetingAfterASecond() {
        Intent extras = new Intent().putExtra("is_from_schedule_meeting", true).putExtra("meeting_id", "m-42");
        NewDashboardActivity activity = start(extras);
        // The meeting opens only after a one-second delay, which this idle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(org.galsavik.meet.dashboard.view.activity.MeetingInfoActivity.class.getName(), info.getComponent().getClassName());
        // The meeting id arrives inside a MeetingDetails parcel stored under the key
        // "is_upload_payload".
        assertEquals("m-42", ((org.galsavik.meet.schedule.model.MeetingDetails) info.getParcelableExtra("is_upload_payload")).meetingId);
    }

    @Test
    public void downloadedUpdateOffersARestart() {
        NewDashboardActivity activity = start(new Intent());
        // Calls the update listener directly with a state that reports DOWNLOADED. The idle
        // afterwards lets the restart prompt appear.
        activity.onStateUpdate(new InstallState() {
            public int installErrorCode() { return 0; }
            public int installStatus() { return InstallStatus.DOWNLOADED; }
            public long bytesDownloaded() { return 1; }
            public long totalBytesToDownload() { return 1; }
            public String packageName() { return activity.getPackageName(); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("An update has just been downloaded.\nRESTART"));
    }

    @Test
    public void forcedUpdateBlocksTheApp() {
        // Registers a release with the backend before start, so the start-up check finds it.
        server.release(2, "2.31.0.0", true);
        NewDashboardActivity activity = start(new Intent());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_required, "2.31.0.0"), message(dialog));
        // The prompt cannot be dismissed, which keeps the app blocked.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void signOutAndExpiredSessionReturnToTheIntroduction() {
        NewDashboardActivity activity = start(new Intent());
        // Waits for the socket to connect, so the later check proves that sign-out disconnects it.
        waitUntil(() -> SocketManager.getInstance().isConnected());
        activity.findViewById(R.id.settings_sign_out).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // CLEAR_TASK removes the dashboard from the back stack, so back cannot return to it.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new UserPreferences(activity).isLoggedIn());
        assertFalse(SocketManager.getInstance().isConnected());

        signIn(asha);
        // Signs in again, then ends the sessions on the server, so the next start finds its
        // session rejected.
        server.endSessions(asha);
        NewDashboardActivity expired = start(new Intent());
        waitUntil(expired::isFinishing);
        // The rejected session shows a toast, finishes the dashboard, opens the introduction and
        // clears the signed-in state.
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(IntroductionActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new UserPreferences(expired).isLoggedIn());
    }
}
