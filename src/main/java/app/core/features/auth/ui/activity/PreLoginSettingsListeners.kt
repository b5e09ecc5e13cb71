/*
 * Reacts to the app-config request made from the pre-login settings screen. Loading opens the
 * screen's progress dialog once, and success or error closes it through the activity's helper.
 * Success saves the invitation text. It then compares the backend's version code with the
 * installed one, showing either an update dialog that opens the download link or an up-to-date
 * notice. OK on the offline dialog starts the request again.
 */
package app.core.features.auth.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Observer
import app.core.lib.config.model.ConfigResponse
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R
import core.app.base.resource.Resource
import org.galsavik.meet.authentication.view.activity.PreLoginSettingsActivity
import org.galsavik.meet.common.customview.ProgressAnimDialog

/**
 * The version check: a progress dialog while it runs, then whether a newer version exists (with
 * its download link) or the error. The invitation text that comes with it is kept for sharing.
 */
class AppConfigObserver(private val activity: PreLoginSettingsActivity) : Observer<Resource<ConfigResponse?>> {
    override fun onChanged(resource: Resource<ConfigResponse?>) {
        when (resource) {
            is Resource.Loading -> if (activity.progressDialog?.isShowing != true) {
                activity.progressDialog = ProgressAnimDialog.show(activity, activity.getString(R.string.loading), false, null)
            }
            is Resource.Success -> {
                PreLoginSettingsActivity.dismissProgressDialog(activity)
                // A success without data closes the dialog and does nothing else.
                val config = resource.data ?: return
                // Each invitation part is saved only when present, so a missing one keeps the
                // value saved earlier.
                config.invitationInfo?.body?.let { UserPreferences.editor.putString("invitation_body", it).apply() }
                config.invitationInfo?.subject?.let { UserPreferences.editor.putString("invitation_subject", it).apply() }
                // PackageInfoCompat reads the installed version code as a long on every API level.
                val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
                // Only a strictly higher code offers the update: backend 42 against installed 41
                // shows it, while 41 against 41 shows the up-to-date notice.
                if (config.versionCode > installed) {
                    val dialog = MessageUtils.createAlertDialog(activity, activity.getString(R.string.update_available, config.versionName))
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.update)) { _, _ ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.updateUrl)))
                    }
                    dialog.show()
                } else {
                    MessageUtils.createAlertDialog(activity, activity.getString(R.string.app_up_to_date)).show()
                }
            }
            is Resource.Error -> {
                PreLoginSettingsActivity.dismissProgressDialog(activity)
                MessageUtils.showToast(activity, resource.message)
            }
        }
    }
}

/** OK on the offline dialog: closes it and tries the version check again. */
class OkButtonListener(private val activity: PreLoginSettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The dialog is dismissed before the request is sent again.
        PreLoginSettingsActivity.fetchAppConfig(activity)
    }
}
