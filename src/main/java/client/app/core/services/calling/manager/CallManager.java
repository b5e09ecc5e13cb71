/*
 * One instance is created at class load. connect hands the preferences and dashboard callbacks
 * straight to the socket manager's setup and keeps no state here, so each call repeats that setup
 * with the newest arguments.
 */
package client.app.core.services.calling.manager;

import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.utils.UserPreferences;
import app.main.core.socket.listeners.dashboard.DashboardTabCallbacks;

/** Keeps the app reachable for an incoming call: the app socket is opened if it is not. */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void connect(UserPreferences preferences, DashboardTabCallbacks callbacks) {
        SocketManager.getInstance().setup(preferences, callbacks);
    }
}
