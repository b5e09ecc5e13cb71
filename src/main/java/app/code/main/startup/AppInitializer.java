/*
 * On first start, seeds the backend base URL preference from the app's string resource.
 */
package app.code.main.startup;

import android.content.Context;

import app.main.core.common.utils.UserPreferences;

import com.galsavik.rilconferences.R;

/**
 * First settings at start: the backend's base URL (preference "base_url") comes from the app's
 * resources unless a setting already names one.
 */
public class AppInitializer {
    public static void initialize(UserPreferences preferences, Context context) {
        // contains is true even for a stored empty string, so any saved value, "" included, is
        // kept; apply writes asynchronously.
        if (!UserPreferences.sharedPreferences.contains("base_url")) {
            UserPreferences.editor.putString("base_url", context.getString(R.string.base_url)).apply();
        }
    }
}
