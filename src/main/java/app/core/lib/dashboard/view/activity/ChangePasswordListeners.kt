/*
 * Listeners for the change-password screen: three text watchers re-run one shared check after
 * every edit to enable or disable the save button. Two of them also set inline errors, and a click
 * listener posts the passwords. All of them read the activity's edit fields with !!, so those
 * fields must be set before any watcher fires. Each watcher gets no-op before and on callbacks by
 * delegating TextWatcher to an anonymous AfterTextWatcher that supplies afterTextChanged.
 */
package app.core.lib.dashboard.view.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.launch
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.dashboard.view.activity.ChangePasswordActivity

/** A new password: 8 to 64 characters with at least one letter and one digit. */
private val PASSWORD_RULE = Regex("^(?=.*[A-Za-z])(?=.*\\d).{8,64}$")

/** Save is usable only while the old password is given, the new one keeps the rule and the confirmation matches. */
private fun updateSubmit(activity: ChangePasswordActivity) {
    // Reads all three fields each time, so editing any one of them re-evaluates the whole form.
    val old = activity.oldPasswordEdit!!.text.toString()
    val new = activity.newPasswordEdit!!.text.toString()
    val confirm = activity.confirmPasswordEdit!!.text.toString()
    // For example "abc12345" passes (eight characters, a letter and a digit) while "abcdefgh"
    // fails for lack of a digit. matches needs the whole string to fit, so a 65-character password
    // fails.
    if (old.isNotEmpty() && PASSWORD_RULE.matches(new) && confirm == new) {
        activity.enableSubmitButton()
    } else {
        activity.disableSubmitButton()
    }
}

/**
 * Supplies the two unused callbacks, so each watcher below only writes afterTextChanged.
 */
private abstract class AfterTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/**
 * Delegating to an anonymous object makes that object's afterTextChanged the one the EditText
 * calls.
 */
class OldPasswordWatcher(private val activity: ChangePasswordActivity) : TextWatcher by object : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) = updateSubmit(activity)
}

/** Says when the new password breaks the rule. */
class NewPasswordWatcher(private val activity: ChangePasswordActivity) : TextWatcher by object : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        // Empty input shows no error, so a cleared field is not flagged; only non-empty text that
        // breaks the rule is.
        activity.newPasswordEdit!!.error = if (s.isNullOrEmpty() || PASSWORD_RULE.matches(s)) null
            else activity.getString(R.string.password_rule)
        updateSubmit(activity)
    }
}

/** Says when the confirmation differs from the new password. */
class ConfirmPasswordWatcher(private val activity: ChangePasswordActivity) : TextWatcher by object : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        // Like the new-password field, an empty confirmation shows no error; only non-empty text
        // that differs does.
        activity.confirmPasswordEdit!!.error = if (s.isNullOrEmpty() || s.toString() == activity.newPasswordEdit!!.text.toString()) null
            else activity.getString(R.string.passwords_do_not_match)
        updateSubmit(activity)
    }
}

/** Sends the old and new password; the screen closes once the backend has changed it. */
class SubmitClickListener(private val activity: ChangePasswordActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Checked before any progress is shown, so an offline tap only raises an alert and sends
        // nothing.
        if (!HelperUtility.isInternetConnected(activity)) {
            MessageUtils.showAlert(activity, activity.getString(R.string.no_internet))
            return
        }
        // Stored on the activity so the finally block can reach it whichever way the request ends.
        activity.progressDialog = ProgressAnimDialog.show(activity, activity.getString(R.string.loading), false, null)
        val body = mapOf("oldPassword" to activity.oldPasswordEdit!!.text.toString(),
            "newPassword" to activity.newPasswordEdit!!.text.toString())
        activity.lifecycleScope.launch {
            try {
                NetworkUtility.getInstance(activity).apiService.changePassword(body)
                MessageUtils.showToast(activity, activity.getString(R.string.password_changed))
                activity.finish()
            } catch (e: Exception) {
                MessageUtils.showToast(activity, NetworkUtility.getErrorMessage(e))
            } finally {
                // Runs after both success and failure, so the progress dialog closes once the
                // request ends.
                activity.progressDialog?.dismiss()
            }
        }
    }
}
