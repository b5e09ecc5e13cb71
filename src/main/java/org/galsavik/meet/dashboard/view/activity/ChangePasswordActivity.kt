/*
 * Password-change screen that sets up the toolbar, a Save button that starts disabled, and three
 * password fields. The button click and each field's text changes go to separate listener objects,
 * each built with this activity. disableSubmitButton and enableSubmitButton change both the
 * enabled flag and the alpha. Back press and the toolbar home item both go through
 * handleBackNavigation. showHideChangPass flips masking on the old or new password field, chosen
 * by the id of the tapped eye icon.
 */
package org.galsavik.meet.dashboard.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.galsavik.rilconferences.R

import app.core.lib.dashboard.view.activity.ConfirmPasswordWatcher
import app.core.lib.dashboard.view.activity.NewPasswordWatcher
import app.core.lib.dashboard.view.activity.OldPasswordWatcher
import app.core.lib.dashboard.view.activity.SubmitClickListener
import app.core.features.auth.ui.activity.AppBaseActivity

import org.galsavik.meet.common.customview.ProgressAnimDialog

open class ChangePasswordActivity : AppBaseActivity() {

    private val TAG = "ChangePasswordActivity"
    var titleText: TextView? = null
    var submitButton: TextView? = null
    var oldPasswordEdit: EditText? = null
    var newPasswordEdit: EditText? = null
    var confirmPasswordEdit: EditText? = null
    var progressDialog: ProgressAnimDialog? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait; where the isTablet resource is true, orientation is left
        // free.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.mipmap.back_arrow)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        titleText = findViewById(R.id.close_text)
        titleText?.text = getString(R.string.update_password)
        submitButton = findViewById(R.id.submit)
        // The button is dereferenced with !! right after lookup, so the layout must contain a view
        // with the submit id; disableSubmitButton and enableSubmitButton also rely on it being
        // set.
        submitButton!!.visibility = View.VISIBLE
        submitButton!!.text = getString(R.string.save)
        // Save starts disabled and stays so until something calls enableSubmitButton.
        disableSubmitButton()
        oldPasswordEdit = findViewById(R.id.oldPwdEditText)
        newPasswordEdit = findViewById(R.id.newPwdEditText)
        val showPassword = findViewById<ImageView>(R.id.showChangePassBtn)
        val showOldPassword = findViewById<ImageView>(R.id.showChangeOldPassBtn)
        confirmPasswordEdit = findViewById(R.id.confirmPwdEditText)

        // Each of the four listeners is given this same activity instance.
        submitButton?.setOnClickListener(SubmitClickListener(this))
        oldPasswordEdit?.addTextChangedListener(OldPasswordWatcher(this))
        newPasswordEdit?.addTextChangedListener(NewPasswordWatcher(this))
        confirmPasswordEdit?.addTextChangedListener(ConfirmPasswordWatcher(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    public fun handleBackNavigation() {
        // Any exception while hiding the keyboard, including from the cast, is only printed, so
        // the navigation step below still runs.
        try {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fm: FragmentManager = supportFragmentManager
        // With fragments on the back stack, only the title is reset to the settings label; with an
        // empty stack the activity finishes.
        if (fm.backStackEntryCount != 0) {
            titleText!!.text = getString(R.string.settings)
        } else {
            finish()
        }
    }

    public fun disableSubmitButton() {
        submitButton?.isEnabled = false
        // An alpha of 0.7 dims the disabled button; enableSubmitButton restores full opacity with
        // 1.0.
        submitButton!!.alpha = 0.7f
    }

    public fun enableSubmitButton() {
        submitButton?.isEnabled = true
        submitButton!!.alpha = 1.0f
    }

    override fun onBackPressed() {
        handleBackNavigation()
        super.onBackPressed()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> handleBackNavigation()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * If the field matching the tapped icon uses the shared PasswordTransformationMethod instance,
     * it switches to plain text and shows ic_eye_info. Otherwise, including when no method or
     * another method is set, it masks the text and shows ic_eye_cross_info.
     */
    fun showHideChangPass(view: View) {
        when (view.id) {
            R.id.showChangePassBtn -> {
                var editText: EditText? = null
                if (newPasswordEdit!!.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    (view as ImageView).setImageResource(R.drawable.ic_eye_info)
                    newPasswordEdit!!.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    editText = newPasswordEdit

                } else {
                    (view as ImageView).setImageResource(R.drawable.ic_eye_cross_info)
                    newPasswordEdit!!.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    editText = newPasswordEdit
                }
                // After the transformation method is swapped, the cursor is placed at the end of
                // the text, e.g. index 8 for an eight-character password.
                editText!!.setSelection(editText.text.length)
            }
            R.id.showChangeOldPassBtn -> {
                var editText:EditText?=null
                if (oldPasswordEdit!!.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    (view as ImageView).setImageResource(R.drawable.ic_eye_info)
                    oldPasswordEdit!!.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    editText = oldPasswordEdit

                } else {
                    (view as ImageView).setImageResource(R.drawable.ic_eye_cross_info)
                    oldPasswordEdit!!.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    editText = oldPasswordEdit
                }
                editText!!.setSelection(editText.text.length)
            }
        }
    }
}
