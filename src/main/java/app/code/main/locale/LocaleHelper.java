/*
 * Wraps a context so that its resources use the language stored in the app's preferences.
 */
package app.code.main.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.main.core.common.utils.UserPreferences;

/**
 * Applies the language the user chose (preference "language", a language tag); with none chosen
 * the device's language stays.
 */
public class LocaleHelper {
    public static Context applyLocale(Context context) {
        if (context == null) {
            return null;
        }
        String language = context.getSharedPreferences(UserPreferences.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("language", "");
        if (language == null || language.isEmpty()) {
            return context;
        }
        // A tag such as "fr-CA" gives French for Canada; setDefault also changes the process-wide
        // default locale, not just this context's.
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        // The configuration is copied so the given context's own resources stay unchanged; only
        // the returned context carries the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
