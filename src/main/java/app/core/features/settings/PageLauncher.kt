/*
 * Builds a view intent whose URI is the stored "base_url" setting with the page name appended
 * directly, for example "faq", "terms" or "privacy". It copies any extras onto the intent and
 * starts it from the given activity. When no app can handle the intent, the
 * ActivityNotFoundException is caught and a toast is shown instead.
 */
package app.core.features.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R

/**
 * Opens the app's web pages, served next to its backend (setting "base_url"), in the browser.
 */
class PageLauncher {
    companion object {
        /** A bundle with a title opens the terms and conditions; none opens the privacy policy. */
        fun openPage(activity: Activity, bundle: Bundle?) {
            // Only the "title" key is checked; a bundle without it still opens "privacy", and its
            // extras are still attached.
            open(activity, if (bundle?.getString("title") != null) "terms" else "privacy", bundle)
        }

        fun open(activity: Activity, page: String, extras: Bundle?) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UserPreferences.sharedPreferences.getString("base_url", "") + page))
            extras?.let { intent.putExtras(it) }
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                MessageUtils.showToast(activity, activity.getString(R.string.no_browser_error))
            }
        }
    }
}
