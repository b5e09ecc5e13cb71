/*
 * Logs the settings object the backend returned after a save; it holds no state, so the one shared
 * INSTANCE serves every subscription.
 */
package app.main.core.dashboard.ui.home;

import com.google.gson.JsonObject;

import app.main.core.common.utils.AppLogger;
import io.reactivex.functions.Consumer;

/** The backend kept the user's settings. */
public class SettingsSuccessObserver implements Consumer<JsonObject> {
    public static final SettingsSuccessObserver INSTANCE = new SettingsSuccessObserver();

    @Override
    public void accept(JsonObject settings) {
        AppLogger.log("Settings", "saved " + settings);
    }
}
