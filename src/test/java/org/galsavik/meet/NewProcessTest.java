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
        MainApplication app = MainApplication.instance;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(app);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(app);
        SocketManager.getInstance().disconnect();
        org.galsavik.meet.conference.Conference.leave();
        AnalyticsTrackers.instance = null;
        UserPreferences.sharedPreferences = null;
        UserPreferences.editor = null;
        MainApplication.Companion.setDatabase(null);
    }
}
