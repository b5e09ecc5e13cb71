/*
 * Keeps one tracker name per tracker type, built from the application's package name and added on
 * demand by addTracker. The shared object is read through getInstance, which throws until the
 * static instance field has been set.
 */
package app.code.main.analytics;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * The analytics trackers the app uses, one per type, made once and then shared.
 */
public class AnalyticsTrackers {
    public enum TrackerType {
        APP_TRACKER
    }

    public static AnalyticsTrackers instance;
    private final Context context;
    private final Map<TrackerType, String> trackers = new EnumMap<>(TrackerType.class);

    public AnalyticsTrackers(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized void addTracker(TrackerType type) {
        // A type already present keeps its first name, so repeated calls add nothing; APP_TRACKER
        // maps to "<package>:app_tracker".
        if (!trackers.containsKey(type)) {
            trackers.put(type, context.getPackageName() + ":" + type.name().toLowerCase());
        }
    }
}
