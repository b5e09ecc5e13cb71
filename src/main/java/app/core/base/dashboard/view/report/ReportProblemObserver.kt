/*
 * Handles the single answer of sending a problem report. Either outcome first closes the shared
 * progress dialog. Success then shows a thank-you toast and closes the report screen, while
 * failure keeps the screen open with the network error text.
 */
package app.core.base.dashboard.view.report

import app.core.base.ui.dialog.ProgressDialogHelper
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import org.galsavik.meet.dashboard.view.activity.ReportAProblemActivity

/** The backend's answer to a problem report: thanks and close, or why it failed. */
class ReportProblemObserver(private val activity: ReportAProblemActivity) : SingleObserver<JsonObject> {
    /**
     * The subscription is not kept, so the request cannot be cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(answer: JsonObject) {
        ProgressDialogHelper.dismissProgressDialog()
        MessageUtils.showToast(activity, activity.getString(R.string.report_sent))
        activity.finish()
    }

    override fun onError(e: Throwable) {
        ProgressDialogHelper.dismissProgressDialog()
        MessageUtils.showToast(activity, NetworkUtility.getErrorMessage(e))
    }
}
