/*
 * Screen where a user enters an email address to request a password reset. onCreate binds the
 * views and two ViewModels, the reset button leads to submitEmail, and submitEmail either sends
 * the reset directly or first checks the address through EmailIdentityViewModel. The check and the
 * reset each run as a LiveData coroutine, and observers classes report back into this activity.
 * handleResetResponse then shows either an inline not-registered message with a sign-up link or a
 * confirmation dialog. Every back path returns to OTPLoginActivity.
 */
package org.galsavik.meet.authentication.view.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData

import com.galsavik.rilconferences.R
import com.google.android.material.snackbar.Snackbar

import app.core.features.auth.ui.activity.AppBaseActivity
import app.core.features.auth.ui.activity.DialogOkListener
import app.core.features.auth.ui.activity.EmailCheckObserver
import app.core.features.auth.ui.activity.EmailTextWatcher
import app.core.features.auth.ui.activity.ResetResultObserver
import app.core.features.auth.ui.activity.RetryListener
import app.core.features.auth.ui.activity.SignUpClickableSpan
import app.core.features.auth.data.CheckEmailCoroutine
import app.core.features.auth.data.PasswordResetCoroutine
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.ErrorLogger
import org.galsavik.meet.common.utilities.HelperUtility
import app.main.core.common.utils.UserPreferences

import java.util.ArrayList
import java.util.HashSet

import org.galsavik.meet.authentication.viewmodels.EmailIdentityViewModel
import org.galsavik.meet.authentication.viewmodels.PasswordViewModel
import org.galsavik.meet.common.customview.ProgressAnimDialog

class ForgotPasswordActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Each lateinit field is assigned in onCreate, so reading one before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emailIdentityViewModel: EmailIdentityViewModel
    lateinit var invalidEmailText: TextView
    lateinit var emailEditText: EditText
    lateinit var resetPasswordButton: Button
    /**
     * Nullable because nothing here creates the dialog; dismissProgressDialog copes with it being
     * absent.
     */
    var progressDialog: ProgressAnimDialog? = null
    lateinit var containerLayout: RelativeLayout
    lateinit var passwordViewModel: PasswordViewModel

    companion object  {
        /**
         * Used as the size threshold, so any tenant list with at least one entry counts as
         * present.
         */
        const val INITIAL_VALUE = 0
    }

    override fun getLayoutId() = R.layout.activity_forgot_password


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emailIdentityViewModel = ViewModelProvider(this).get(EmailIdentityViewModel::class.java)
        passwordViewModel = ViewModelProvider(this).get(PasswordViewModel::class.java)

        containerLayout = findViewById(R.id.relativeLayoutcontainer)
        resetPasswordButton = findViewById(R.id.btn_reset_password)
        emailEditText = findViewById(R.id.edit_email_id)
        invalidEmailText = findViewById(R.id.invalid_email_phone)
        resetPasswordButton.setOnClickListener(this)
        findViewById<TextView>(R.id.sign_in_otp).apply {
            text = Html.fromHtml(resources.getString(R.string.forgot_pwd_phone_account))
            setOnClickListener(this@ForgotPasswordActivity)
        }
        findViewById<View>(R.id.id_back).setOnClickListener(this)
        findViewById<TextView>(R.id.heading).text = getString(R.string.forget_password_title)
        // The reset button starts disabled and dimmed to half opacity before any text has been
        // entered.
        resetPasswordButton.isEnabled = false
        resetPasswordButton.alpha = 0.5f
        emailEditText.addTextChangedListener(EmailTextWatcher(this))
    }

    /**
     * Dismisses only a dialog that exists and is showing; any exception from dismiss is logged
     * instead of crashing the screen.
     */
    fun dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }


    fun trackResetEvent(eventName: String, eventDetails: String, success: String) {
        val properties = HashMap<String, String>()
        properties["eventName"] = eventName
        properties["event_details"] = eventDetails
        properties["success"] = success

        var userId: String? = null
        if (!TextUtils.isEmpty(userPreferences.userId)) {
            userId = userPreferences.userId
        } else if (!TextUtils.isEmpty(userPreferences.fallbackUserId)) {
            userId = userPreferences.fallbackUserId
        }
        if (userId.isNullOrEmpty()) {
            return
        }
        properties["userId"] = userId

    }

    /**
     * Always routes back to the OTP login screen and finishes this one, whether reached by the
     * system back key or by the back views in onClick.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, OTPLoginActivity::class.java))
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_reset_password -> {
                // Hides the error left by an earlier attempt so a new submission starts without
                // stale feedback.
                if (invalidEmailText.visibility == View.VISIBLE) {
                    invalidEmailText.visibility = View.GONE
                }
                submitEmail()
            }
            // All three ids hide the keyboard first, then leave through onBackPressed.
            R.id.back_arrow, R.id.sign_in_otp, R.id.id_back -> {
                HelperUtility.hideKeyboard(view)
                onBackPressed()
            }
        }
    }

    /**
     * Validation runs in order: blank input, then email format, then connectivity; each failure
     * stops early with its own message.
     */
    fun submitEmail() {
        // The predicate strips spaces and control characters, anything at or below ' ', from both
        // ends.
        val emailAddress = emailEditText.text.toString().trim { it <= ' ' }
        if (emailAddress.isNotEmpty()) {
            if (HelperUtility.isValidEmail(emailAddress)) {
                if (HelperUtility.isInternetConnected(this)) {
                    // The default is an empty set, so a missing key behaves like an empty list and
                    // the reset is sent directly.
                    val tenantList: Set<String>? = UserPreferences.sharedPreferences.getStringSet("cloud_tenant_list", HashSet<String>())
                    val tenantListArray = ArrayList<String>()
                    if (tenantList!=null && tenantList.size > INITIAL_VALUE) {
                        tenantListArray.addAll(tenantList)
                    }
                    // Emails outside the known cloud tenants are checked before a reset is sent
                    if(tenantListArray.size > INITIAL_VALUE &&
                        !tenantListArray.contains(HelperUtility.getTenantFromEmail(emailAddress))
                        ) {
                        if (HelperUtility.isInternetConnected(this)) {
                            // The observer is bound to this activity's lifecycle, so results are
                            // delivered only while the screen is active.
                            return liveData(block = CheckEmailCoroutine(emailIdentityViewModel,emailAddress)).observe(this, EmailCheckObserver(this,emailAddress))
                        } else {
                            MessageUtils.showMessage(this, getString(R.string.no_internet))
                        }
                    }else {
                        sendResetPassword(emailAddress)
                    }
                } else {
                    MessageUtils.showSnackbar(
                        this,
                        containerLayout,
                        Snackbar.LENGTH_LONG,
                        getString(R.string.no_internet),
                        getString(R.string.retry),
                        RetryListener(this)
                    ).show()
                }
            } else {
                emailEditText.error = getString(R.string.email_valid)
            }
        } else {
            emailEditText.error = getString(R.string.email_blank)
        }
    }

    /**
     * Starts the reset request as a LiveData coroutine; ResetResultObserver receives the result,
     * again only while this activity is active.
     */
    fun sendResetPassword(email: String) {
        if (HelperUtility.isInternetConnected(this)) {
            return liveData(block = PasswordResetCoroutine(passwordViewModel,email)).observe(this, ResetResultObserver(this))
        } else {
            MessageUtils.showToast(this, getString(R.string.no_internet))
        }
    }

    /**
     * The response string is compared case-insensitively with email_not_registered; any other
     * response is treated as a sent reset.
     */
    fun handleResetResponse(response: String) {
        when {
            response.equals(getString(R.string.email_not_registered), true) -> {
                invalidEmailText.visibility = View.VISIBLE
                val invalidEmailStringBuilder = SpannableStringBuilder(getString(R.string.invalid_email_forgotpassword))
                // Marks where the red text ends and the appended sign-up link begins. For example,
                // with a 20-character message the red span covers 0 to 20, the space goes at index
                // 20, and the clickable span runs from 20 to the new end.
                val messageLength = invalidEmailStringBuilder.length
                invalidEmailStringBuilder.setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    messageLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                invalidEmailStringBuilder.append(' ')
                invalidEmailStringBuilder.append(
                    Html.fromHtml(
                        "<font color=#0033CC font-family='jio_type_medium'><b><u>" + getString(
                            R.string.click_here_to_sign_up
                        ) + "</u></b></font>"
                    )
                )
                invalidEmailStringBuilder.setSpan(
                    SignUpClickableSpan(this),
                    messageLength,
                    invalidEmailStringBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Without LinkMovementMethod, taps on the ClickableSpan would not reach
                // SignUpClickableSpan.
                invalidEmailText.movementMethod = LinkMovementMethod.getInstance()
                invalidEmailText.setText(invalidEmailStringBuilder, TextView.BufferType.SPANNABLE)
            }
            else -> {
                val emailResetInitialText = getString(R.string.reset_email_sent_description)
                val emailResetStringBuilder = StringBuilder(emailResetInitialText)
                // Inserts the typed address just after the first "email to ". For example, in "We
                // sent an email to your inbox" that phrase starts at 8, so the address plus a
                // space goes in at 17.
                emailResetStringBuilder.insert(
                    emailResetInitialText.indexOf("email to ") + ("email to ").length,
                    emailEditText.text.toString() + " "
                )
                val emailResetText = emailResetStringBuilder.toString()

                val dialog = Dialog(this)
                // Android requires the title feature to be requested before setContentView, so
                // this call must stay first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_reset_password)
                val okButton = dialog.findViewById<TextView>(R.id.btn_yes)

                val contentText = dialog.findViewById<TextView>(R.id.text_content)
                contentText.text = emailResetText
                okButton.setOnClickListener(DialogOkListener(this,dialog))
                dialog.show()
            }
        }

    }

}
