/*
 * Builds a string property map for each event and passes it to App Center's Analytics.trackEvent,
 * using the action as the event name. Every overload starts from the same base map of category,
 * label, type, api_path, error_code, message and user_id, then adds its own keys; a later put
 * replaces an earlier one with the same key. The user id is read from the static preferences field
 * on every event, so that field must be set before the first event is tracked.
 */
package app.main.core.network;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * Returns the stored field as it is; nothing here creates it, so it is null until something
     * assigns it.
     */
    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label, String type, String apiPath, String errorCode, String message) {
        Analytics.trackEvent(action, properties(category, label, type, apiPath, errorCode, message));
    }

    /** An event with further values, given as value and label pairs (a last odd one is a plain value). */
    public void trackEvent(String category, String action, String label, String type, String apiPath, String errorCode,
                           String... values) {
        Map<String, String> properties = properties(category, label, type, apiPath, errorCode, "");
        // Walks the values two at a time, storing each value under the label that follows it; e.g.
        // ("42","meetingId","x") gives meetingId=42 and value=x.
        for (int i = 0; i < values.length; i += 2) {
            properties.put(i + 1 < values.length ? values[i + 1] : "value", values[i]);
        }
        Analytics.trackEvent(action, properties);
    }

    /** An event that also names its result and where its input came from (camera, gallery). */
    public void trackEvent(String category, String action, String label, String result, String type, String apiPath,
                           String errorCode, String source, String message) {
        Map<String, String> properties = properties(category, label, type, apiPath, errorCode, message);
        properties.put("result", result);
        properties.put("source", source);
        Analytics.trackEvent(action, properties);
    }

    private static Map<String, String> properties(String category, String label, String type, String apiPath, String errorCode, String message) {
        Map<String, String> properties = new HashMap<>();
        properties.put("category", category);
        properties.put("label", label);
        properties.put("type", type);
        properties.put("api_path", apiPath);
        properties.put("error_code", errorCode);
        properties.put("message", message);
        properties.put("user_id", preferences.getUserId());
        return properties;
    }

    /**
     * The call below passes seven strings, so Java picks the fixed-arity message overload over the
     * varargs one, and message is empty.
     */
    public void trackEvent(String category, String action, String label, String type, String apiPath, String errorCode) {
        trackEvent(category, action, label, type, apiPath, errorCode, "");
    }

    /** An event with a value, such as the meeting it concerns. */
    public void trackEventWithValue(String category, String action, String label, String type, String apiPath,
                                    String errorCode, String value, String message) {
        Map<String, String> properties = properties(category, label, type, apiPath, errorCode, message);
        properties.put("value", value);
        Analytics.trackEvent(action, properties);
    }

    /** An incoming call rang; extra, when given, says more. */
    public void trackCall(UserPreferences preferences, String extra) {
        // Seven strings select the message overload, so extra lands in message, or an empty string
        // when it is null.
        trackEvent("Call", "Incoming Call", "success", "app_event", "", "", extra == null ? "" : extra);
    }

    public void trackScreen(String screenName) {
        // The screen name becomes the event name, with label viewed and type screen_view.
        trackEvent("screen", screenName, "viewed", "screen_view", "", "", "");
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
