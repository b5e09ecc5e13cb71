/*
 * Drives the pre-login settings screen through Robolectric, launched the same way the introduction
 * screen's settings button launches it. Each test checks one group of rows. Meeting and language
 * choices are checked as they land in UserPreferences, and the version check against the server's
 * release list is covered along with offline handling. The rest cover feedback delivery, outgoing
 * links and back navigation. The server and waitUntil come from BackendTest, and every test builds
 * its own activities from scratch.
 */
package org.galsavik.meet;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.authentication.view.activity.PreLoginSettingsActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreLoginSettingsTest extends BackendTest {
    /** The settings as the introduction screen opens them. */
    private ActivityController<PreLoginSettingsActivity> open() {
        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        introduction.findViewById(R.id.btn_settings).performClick();
        // Building the settings screen from the intent the introduction actually started gives it
        // exactly the extras the real launch passes.
        return Robolectric.buildActivity(PreLoginSettingsActivity.class, shadowOf(introduction).getNextStartedActivity()).setup();
    }

    private static void goOffline(PreLoginSettingsActivity activity) {
        // A null active network makes the activity see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static AlertDialog latestAlert() {
        // The cast fails if the most recent dialog is not an AppCompat AlertDialog, which keeps
        // assertions from reading an unrelated dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String nextUri(PreLoginSettingsActivity activity) {
        // Each call consumes one entry from the shadow's queue of started activities, so
        // successive calls read successive launches in order.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void meetingSettingsAndLanguageAreKept() {
        PreLoginSettingsActivity activity = open().get();
        activity.findViewById(R.id.meetingLayout).performClick();
        // The click only posts a fragment transaction; running it now makes the dialog fragment
        // findable by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog meeting = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("meetingSettingGlobal")).getDialog();
        SwitchCompat audio = meeting.findViewById(R.id.connect_audio);
        // Audio starts checked, so one click turns it off; the video check shows that the switch
        // writes only its own preference.
        assertTrue(audio.isChecked());
        audio.performClick();
        assertFalse(new UserPreferences(activity).isAudioEnabled());
        assertTrue(new UserPreferences(activity).isVideoEnabled());

        activity.findViewById(R.id.languageLayout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView languages = latestAlert().getListView();
        // Position 1 in the language list must be Hindi; the click both stores "hi" and changes
        // the JVM default locale.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        assertEquals("hi", UserPreferences.sharedPreferences.getString("language", ""));
        assertEquals("hi", Locale.getDefault().getLanguage());
    }

    @Test
    public void versionRowChecksTheLatestRelease() {
        PreLoginSettingsActivity activity = open().get();
        activity.findViewById(R.id.versionLayout).performClick();
        // The version check goes to the server in the background, so the test waits for the dialog
        // instead of asserting at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.app_up_to_date), message(latestAlert()));

        // Once a newer release is registered, the old dialog is dismissed; the isShowing condition
        // in the next wait then skips the dismissed dialog and waits for the new one.
        server.release(2, "2.31.0.0", false);
        latestAlert().dismiss();
        activity.findViewById(R.id.versionLayout).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing());
        assertEquals("Version 2.31.0.0 is available.", message(latestAlert()));
        latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "download/2.31.0.0", nextUri(activity));
        // Accepting the update also rewrites the stored invitation text with the new version
        // number.
        assertTrue(UserPreferences.sharedPreferences.getString("invitation_body", "").contains("2.31.0.0"));
    }

    @Test
    public void offlineVersionCheckAndRatingSayNoInternet() {
        PreLoginSettingsActivity activity = open().get();
        goOffline(activity);
        activity.findViewById(R.id.versionLayout).performClick();
        // No wait is used here, so offline the error dialog must appear synchronously on the
        // click, without any request being made.
        assertEquals(activity.getString(R.string.no_internet), message(latestAlert()));
        activity.findViewById(R.id.rateLayout).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackReachesTheBackend() {
        PreLoginSettingsActivity activity = open().get();
        activity.findViewById(R.id.feedbackLayout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.feedback_text);
        dialog.findViewById(R.id.send_feedback).performClick();
        // An empty text is rejected with a field error and nothing is sent, which is why
        // server.feedback later holds exactly one entry.
        assertEquals(activity.getString(R.string.feedback_blank), text.getError().toString());

        text.setText("Clear audio");
        dialog.findViewById(R.id.send_feedback).performClick();
        // The dialog closing marks the end of sending; the server is then expected to hold the
        // text and the success toast to be shown.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(Collections.singletonList("Clear audio"), server.feedback);
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateAndPageRowsOpenTheirLinks() {
        PreLoginSettingsActivity activity = open().get();
        activity.findViewById(R.id.tellOtherLayout).performClick();
        // The share row starts a chooser, and the real share intent travels as its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
        activity.findViewById(R.id.rateLayout).performClick();
        // The rating link carries a fixed package id, unlike the share text, which ends with the
        // running package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sampleapp", nextUri(activity));
        activity.findViewById(R.id.faqLayout).performClick();
        // The FAQ, terms and privacy rows all resolve their pages against the server's base URL.
        assertEquals(server.baseUrl() + "faq", nextUri(activity));
        activity.findViewById(R.id.tncLayout).performClick();
        assertEquals(server.baseUrl() + "terms", nextUri(activity));
        activity.findViewById(R.id.policyLayout).performClick();
        assertEquals(server.baseUrl() + "privacy", nextUri(activity));
    }

    @Test
    public void backGoesToTheIntroductionWhenSignedOut() {
        PreLoginSettingsActivity activity = open().get();
        activity.findViewById(R.id.back_arrow).performClick();
        // Back finishes the screen and explicitly starts the introduction rather than relying on
        // the back stack.
        assertTrue(activity.isFinishing());
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
