package extra.errors.handling.http

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import org.galsavik.meet.introduction.views.IntroductionActivity

/** The keyboard, and the handling of the backend's refusals that end the session. */
object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** 403: the session is no longer valid. Says why, signs out and starts again at the introduction. */
    @JvmStatic
    fun handleForbidden(activity: Activity, pre: UserPreferences, error: Throwable) {
        MessageUtils.showMessage(activity, NetworkUtility.getErrorMessage(error))
        pre.setLoggedIn(false)
        pre.clear()
        activity.startActivity(Intent(activity, IntroductionActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
