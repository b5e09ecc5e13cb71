/*
 * Inflates the version layout, reads the installed versionName from the package manager, and asks
 * InvitationUtils whether the stored version code is higher than the installed one. That single
 * flag picks the message text and shows or hides the update button. The button opens the stored
 * update URL in a view intent.
 */
package app.core.lib.common

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.lib.invitation.InvitationUtils
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R

/**
 * The version dialog: the installed version and, when the kept app config names a newer one, the
 * button that opens its download link.
 */
class NoTitleDialog(context: Context, theme: Int) : Dialog(context, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version)
        val preferences = UserPreferences(context)
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val newer = InvitationUtils.isVersionValid(preferences.getVersionCode())
        findViewById<TextView>(R.id.version_text).text = context.getString(
            if (newer) R.string.update_available_installed else R.string.app_up_to_date_installed, installed)
        val update = findViewById<View>(R.id.version_update)
        // GONE rather than INVISIBLE, so the hidden button takes no space when the app is current.
        update.visibility = if (newer) View.VISIBLE else View.GONE
        update.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getUpdateUrl())))
        }
    }
}
