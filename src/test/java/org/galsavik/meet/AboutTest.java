package org.galsavik.meet;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import org.galsavik.meet.dashboard.view.activity.NewAboutUsActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends BackendTest {
    private NewAboutUsActivity about;

    /** About, as the dashboard's Help tab opens it. */
    @Before
    public void openAbout() {
        signIn(server.addUser("Asha Rao", "asha@example.com", "9876543210"));
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.help_about).performClick();
        // About is built from the intent the Help click started, so it gets the same extras a real
        // launch would.
        about = Robolectric.buildActivity(NewAboutUsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView rows = about.findViewById(R.id.aboutRecyclerView);
        // RecyclerView creates holders only for rows it has laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
    }

    private void tap(int row) {
        ((RecyclerView) about.findViewById(R.id.aboutRecyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextUri() {
        // Each call consumes one started intent, so it must come right after the tap that started
        // it.
        return shadowOf(about).getNextStartedActivity().getDataString();
    }

    @Test
    public void versionRowShowsTheVersionAndAForcedUpdate() {
        tap(0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.version_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have version 2.30.1.1, the latest.", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.dismiss();

        // With this release published as forced, the next tap must give a dialog that cannot be
        // cancelled.
        server.release(5, "2.40.0.0", true);
        tap(0);
        // Comparing with the first dialog makes the wait end only when a new one appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.version_text) != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.version_update).performClick();
        assertEquals(server.baseUrl() + "download/2.40.0.0", nextUri());
    }

    @Test
    public void shareRateAndPageRows() {
        tap(1);
        // Share goes through a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        tap(2);
        assertEquals("market://details?id=com.example.videocalls", nextUri());
        tap(3);
        assertEquals(server.baseUrl() + "faq", nextUri());
        tap(4);
        assertEquals(server.baseUrl() + "terms", nextUri());
        tap(5);
        assertEquals(server.baseUrl() + "privacy", nextUri());
    }

    @Test
    public void offlineRowsSayNoInternet() {
        // With no active network info, the app sees itself as offline.
        shadowOf((ConnectivityManager) about.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(2);
        assertEquals(about.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The version row reports being offline in an alert dialog rather than a toast.
        tap(0);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.no_internet), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(android.R.id.message).getVisibility());
    }
}
