/*
 * Resolves the locale once per call, with nothing cached.
 */
package org.galsavik.meet.language

import android.content.Context
import app.main.core.common.utils.UserPreferences
import java.util.Locale

/** The language the user chose (setting "language"), else the device's. */
object LocaleManager {
    /**
     * A null preferences store, a missing key and an empty value all give the device locale. For
     * example, "fr-CA" gives French for Canada.
     */
    @JvmStatic
    fun getCurrentLocale(): Locale =
        UserPreferences.sharedPreferences?.getString("language", "")?.takeIf { it.isNotEmpty() }
            ?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()

    fun getLanguagePref(context: Context): String = getCurrentLocale().language
}
