package app.main.core.network;

import android.content.Context;

import app.code.main.data.DataManager;
import app.main.core.common.utils.UserPreferences;

/**
 * The app's one way to its backend: a single instance, wired by the application at start with the
 * user's preferences and the data manager.
 */
public class NetworkUtility {
    private static NetworkUtility instance;
    public UserPreferences userPreferences;
    public DataManager dataManager;
    private final Context context;

    private NetworkUtility(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkUtility getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtility(context);
        }
        return instance;
    }
}
