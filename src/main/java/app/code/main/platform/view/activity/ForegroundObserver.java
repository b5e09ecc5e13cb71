/*
 * Logs each connectivity change it receives: true for online, false for offline.
 */
package app.code.main.platform.view.activity;

import androidx.lifecycle.Observer;

import app.main.core.common.utils.AppLogger;

import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * Told by the connectivity monitor whether the device is online while the app is in the
 * foreground.
 */
public class ForegroundObserver implements Observer<Boolean> {
    private final MainApplication app;

    public ForegroundObserver(MainApplication app) {
        this.app = app;
    }

    @Override
    public void onChanged(Boolean connected) {
        // Only logs at error level and touches no views, so it can run off the main thread.
        AppLogger.e("ForegroundObserver", "connected: " + connected);
    }
}
