/*
 * Keeps at most one progress dialog: showing a new one first dismisses the previous one.
 * Dismissing also drops the reference, so the finished screen's dialog is not kept.
 */
package app.core.base.ui.dialog

import android.app.Activity
import org.galsavik.meet.common.customview.ProgressAnimDialog

/** The one progress dialog of a request that a screen waits for. */
object ProgressDialogHelper {
    private var dialog: ProgressAnimDialog? = null

    @JvmStatic
    fun showProgressDialog(activity: Activity, message: String) {
        dismissProgressDialog()
        dialog = ProgressAnimDialog.show(activity, message, false, null)
    }

    @JvmStatic
    fun dismissProgressDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
