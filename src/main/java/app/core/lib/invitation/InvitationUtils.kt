/*
 * Checks backend version codes against the installed app's code.
 */
package app.core.lib.invitation

import androidx.core.content.pm.PackageInfoCompat
import org.galsavik.meet.base.view.activity.MainApplication

object InvitationUtils {
    /** Whether a version code from the backend is newer than the installed app. */
    @JvmStatic
    fun isVersionValid(versionCode: Int): Boolean {
        val app = MainApplication.instance
        // Strictly greater: for example 42 against installed 41 is true, and equal codes give
        // false.
        return versionCode > PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
    }
}
