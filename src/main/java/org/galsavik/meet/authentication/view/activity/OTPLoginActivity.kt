/*
 * Runs a two-step sign-in on one screen. Sending the code reveals the code field and the sign-in
 * button; verifying the code stores the session and restarts the app. Both network calls go
 * through request, which shows a non-cancelable progress dialog and runs the ApiService call on
 * the IO dispatcher inside lifecycleScope. It then dismisses the dialog and either runs the
 * success block on the main thread or toasts NetworkUtility's error message. Blank input stops
 * either step before any request is made.
 */
package org.galsavik.meet.authentication.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.core.features.auth.ui.activity.AppBaseActivity
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.introduction.views.SplashActivity

/**
 * Sign-in with an email or phone number and a one-time code that the backend sends to it. On
 * success the session is kept in the user's preferences and the app starts again from the splash
 * screen, which routes a signed-in user onward.
 */
class OTPLoginActivity : AppBaseActivity() {
    private lateinit var identityEditText: EditText
    private lateinit var otpEditText: EditText
    private lateinit var signInButton: Button

    override fun getLayoutId() = R.layout.activity_otp_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        identityEditText = findViewById(R.id.edit_identity)
        otpEditText = findViewById(R.id.edit_otp)
        signInButton = findViewById(R.id.btn_sign_in)
        findViewById<Button>(R.id.btn_send_otp).setOnClickListener { sendOtp() }
        signInButton.setOnClickListener { verifyOtp() }
        // Forgot-password finishes this screen, so going back from there does not return here.
        findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
            finish()
        }
    }

    /**
     * The identity is read and trimmed at each use, so the verify step sends whatever the field
     * holds at that moment, even if it was edited after the code was sent.
     */
    private fun identity() = identityEditText.text.toString().trim()

    private fun sendOtp() {
        if (identity().isEmpty()) {
            identityEditText.error = getString(R.string.identity_blank)
            return
        }
        // The lambda is an ApiService extension, so sendOtp inside it is the API's method, not
        // this activity's.
        request(getString(R.string.sending_otp), { sendOtp(mapOf("identity" to identity())) }) {
            otpEditText.visibility = View.VISIBLE
            signInButton.visibility = View.VISIBLE
            MessageUtils.showToast(this, getString(R.string.otp_sent))
        }
    }

    private fun verifyOtp() {
        val otp = otpEditText.text.toString().trim()
        if (otp.isEmpty()) {
            otpEditText.error = getString(R.string.otp_blank)
            return
        }
        // The answer's jwt, userId, name and email are saved first, and only then is the logged-in
        // flag set and the app restarted.
        request(getString(R.string.signing_in), { verifyOtp(mapOf("identity" to identity(), "otp" to otp)) }) { session ->
            userPreferences.saveSession(session.get("jwt").asString, session.get("userId").asString,
                session.get("name").asString, session.get("email").asString)
            userPreferences.setLoggedIn(true)
            // NEW_TASK with CLEAR_TASK removes every existing activity of the task, so the splash
            // screen starts a fresh stack and back cannot return to sign-in.
            startActivity(Intent(this, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    private fun <T> request(message: String, call: suspend app.main.core.network.ApiService.() -> T, onSuccess: (T) -> Unit) {
        val progressDialog = ProgressAnimDialog.show(this, message, false, null)
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so no view is touched after that.
        lifecycleScope.launch {
            val result = try {
                // Only the call itself moves to IO; the result comes back to the main thread
                // before the dialog and views are touched.
                Result.success(withContext(Dispatchers.IO) { NetworkUtility.getInstance(this@OTPLoginActivity).apiService.call() })
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The dialog is dismissed on both outcomes before either branch runs.
            progressDialog.dismiss()
            result.onSuccess(onSuccess).onFailure { MessageUtils.showToast(this@OTPLoginActivity, NetworkUtility.getErrorMessage(it)) }
        }
    }
}
