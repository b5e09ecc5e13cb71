/*
 * Shows upcoming webinars inside the dashboard activity shell by placing one fresh
 * UpcomingWebinarFragment into the dashboard fragment container, doing so only on first creation.
 */
package org.galsavik.meet.webinar.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsavik.rilconferences.R;

import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import app.core.shared.webinar.ui.fragment.UpcomingWebinarFragment;

import kotlin.jvm.internal.Intrinsics;

public final class UpcomingWebinarActivity extends BaseDashboardActivity {
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only delegates to the superclass and adds no result handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        // Must run first, because the superclass creation step restores any saved fragments before
        // this method decides whether to add one.
        super.onCreate(bundle);
        // With a saved bundle the fragment manager has already restored the list.
        if (bundle != null) {
            return;
        }
        final UpcomingWebinarFragment upcomingWebinarFragment = new UpcomingWebinarFragment();
        final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        // These Kotlin checks throw an IllegalStateException if the value is null.
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        final FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(beginTransaction, "fm.beginTransaction()");
        // Replace removes any fragment already in the container, so the list is never stacked
        // twice.
        beginTransaction.replace(R.id.dashboard_fragment_container, upcomingWebinarFragment);
        // Commit only schedules the transaction, so the fragment attaches later rather than before
        // this method returns.
        beginTransaction.commit();
    }
    
    @Override
    public int getLayoutResId() {
        return R.layout.upcoming_webinar_activity;
    }
}
