/*
 * Build settings, and the backend address read from the shared preferences.
 */
package app.code.main.core.config;

/**
 * Build settings. The App Center secret is empty, so App Center is not started.
 */
public class AppConfig {
    public static String appCenterSecret = "";

    /** The backend's address (the setting "base_url"), without a closing slash. */
    public static String getBaseUrl() {
        // One trailing slash is removed, so "…/api/" becomes "…/api"; with no setting the result
        // is "".
        return app.main.core.common.utils.UserPreferences.sharedPreferences.getString("base_url", "").replaceAll("/$", "");
    }
}
