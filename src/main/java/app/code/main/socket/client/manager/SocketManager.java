package app.code.main.socket.client.manager;

import app.main.core.common.utils.UserPreferences;

/**
 * The app's socket to its backend. State and presence are sent only while it is connected.
 */
public class SocketManager {
    private static final SocketManager INSTANCE = new SocketManager();
    private boolean connected;

    public static SocketManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public void publishState(UserPreferences preferences, Object state) {
    }

    public void setPresence(UserPreferences preferences, String status) {
    }
}
