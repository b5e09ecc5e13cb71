package app.main.core.network;

import android.content.Context;

import app.main.core.common.utils.UserPreferences;

/**
 * The app's event tracker. Events go to App Center analytics, which starts only with a configured
 * secret (see MainApplication), so with none they are dropped.
 */
public class AnalyticsTracker {
    public static UserPreferences preferences;
    public static AnalyticsTracker instance;
    private static Context appContext;
    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
