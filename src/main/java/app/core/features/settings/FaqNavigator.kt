/*
 * Hands the page name "faq", with no extras, to PageLauncher.open.
 */
package app.core.features.settings

import android.app.Activity

/** Opens the frequently asked questions page. */
object FaqNavigator {
    @JvmStatic
    fun openFaq(activity: Activity) = PageLauncher.open(activity, "faq", null)
}
