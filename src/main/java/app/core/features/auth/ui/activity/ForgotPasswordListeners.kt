/*
 * Connects the forgot-password screen's events to its methods. EmailCheckObserver starts the reset
 * for a registered email, or reports an unregistered one. ResetResultObserver passes the backend's
 * text to handleResetResponse and shows a server error on null. The other listeners enable the
 * button while the field has text, close the sent dialog, retry the submit, or switch to the
 * sign-in screen.
 */
package app.core.features.auth.ui.activity

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import com.galsavik.rilconferences.R
import org.galsavik.meet.authentication.view.activity.ForgotPasswordActivity
import org.galsavik.meet.authentication.view.activity.OTPLoginActivity

/** OK on the "reset email sent" dialog: closes it and goes back to sign-in. */
class DialogOkListener(private val activity: ForgotPasswordActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // onBackPressed leaves this screen as the back key would.
        activity.onBackPressed()
    }
}

/** Result of the email check: a registered email gets its reset, any other is "not registered". */
class EmailCheckObserver(private val activity: ForgotPasswordActivity, private val email: String) : Observer<Boolean> {
    override fun onChanged(registered: Boolean) {
        if (registered) {
            activity.sendResetPassword(email)
        } else {
            // An unregistered email goes through the same handleResetResponse path as a backend
            // answer, with a local message.
            activity.handleResetResponse(activity.getString(R.string.email_not_registered))
        }
    }
}

/** Enables the reset button while the email field holds text. */
class EmailTextWatcher(private val activity: ForgotPasswordActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Text made only of spaces counts as empty.
        val hasText = !s.isNullOrBlank()
        activity.resetPasswordButton.isEnabled = hasText
        // When disabled, the button is dimmed to half opacity.
        activity.resetPasswordButton.alpha = if (hasText) 1f else 0.5f
    }
}

/** The backend's answer to the reset request; null means it could not be reached. */
class ResetResultObserver(private val activity: ForgotPasswordActivity) : Observer<String?> {
    override fun onChanged(result: String?) {
        if (result == null) {
            MessageUtils.showToast(activity, activity.getString(R.string.server_error))
        } else {
            activity.handleResetResponse(result)
        }
    }
}

/** Retry on the "no internet" snackbar. */
class RetryListener(private val activity: ForgotPasswordActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.submitEmail()
    }
}

/** The sign-up link under "not registered": sign-up starts on the sign-in screen. */
class SignUpClickableSpan(private val activity: ForgotPasswordActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        // finish removes this screen, so back from sign-in does not return here.
        activity.startActivity(Intent(activity, OTPLoginActivity::class.java))
        activity.finish()
    }
}
