/*
 * Tears down process-wide state after every test so that the next test's application starts like a
 * fresh process. It unregisters the finished application from EventBus and the process lifecycle,
 * and it rewinds ProcessLifecycleOwner's counters. It also disconnects the socket, leaves any
 * conference and nulls the static tracker, preferences and database caches.
 */
package org.galsavik.meet;

import app.code.main.analytics.AnalyticsTrackers;
import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;

/**
 * Robolectric makes a new application for each test in the same class loader; this drops the
 * process-wide state that a real device would lose with its process.
 */
public abstract class NewProcessTest {
    @After
    public void endProcess() {
        // EventBus.getDefault() and ProcessLifecycleOwner are static singletons, so an application
        // left registered would keep receiving events meant for the next test's application.
        MainApplication app = MainApplication.instance;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(app);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
        resetActivityCounts();
        SocketManager.getInstance().disconnect();
        org.galsavik.meet.conference.Conference.leave();
        // Nulling these static caches means no reference to the finished application's trackers,
        // preferences or database carries into the next test.
        AnalyticsTrackers.instance = null;
        UserPreferences.sharedPreferences = null;
        UserPreferences.editor = null;
        MainApplication.Companion.setDatabase(null);
    }

    /** A new process has no started activities: ProcessLifecycleOwner counts from zero again. */
    private static void resetActivityCounts() {
        try {
            Object owner = ProcessLifecycleOwner.get();
            for (String name : new String[]{"mStartedCounter", "mResumedCounter"}) {
                java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.setInt(owner, 0);
            }
            // True matches the initial values of a newly created owner, so the next activity start
            // counts as a first start.
            for (String name : new String[]{"mPauseSent", "mStopSent"}) {
                java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.setBoolean(owner, true);
            }
        } catch (ReflectiveOperationException e) {
            // The field names are library internals, so if one is renamed the teardown fails
            // loudly instead of leaving counts from earlier tests.
            throw new IllegalStateException(e);
        }
    }
}
