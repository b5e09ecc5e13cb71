/*
 * Settings screen shown before login. It binds every row to one shared click listener that
 * dispatches on the view id. Rows open dialogs, external pages or the store, and some log an
 * analytics event first. The version row refetches the app config through AppConfigViewModel,
 * which is created lazily through the two Function0 providers. Going back leads to the
 * introduction screen unless the user is logged in.
 */
package org.galsavik.meet.authentication.view.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy

import com.galsavik.rilconferences.R

import app.core.features.settings.FaqNavigator
import app.core.features.settings.FeedbackDialogFragment
import app.core.features.settings.MeetingSettingsFragment
import app.core.features.settings.PageLauncher
import app.core.features.auth.ui.activity.AppConfigObserver
import app.core.features.auth.ui.activity.OkButtonListener
import app.core.features.auth.ui.activity.SecureBaseActivity
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.ErrorLogger
import org.galsavik.meet.common.utilities.HelperUtility
import app.core.features.language.LanguageDialogFragment
import app.main.core.network.AnalyticsTracker

import java.util.Calendar

import org.galsavik.meet.appconfig.AppConfigViewModel
import org.galsavik.meet.common.customview.ProgressAnimDialog
import org.galsavik.meet.introduction.views.IntroductionActivity

class PreLoginSettingsActivity : SecureBaseActivity() {

    var progressDialog: ProgressAnimDialog? = null
    lateinit var versionTextView: TextView
    /**
     * ViewModelLazy builds the ViewModel on first access, in this activity's store and with its
     * default factory, so the instance survives configuration changes.
     */
    val appConfigViewModel: AppConfigViewModel by ViewModelLazy(
            AppConfigViewModel::class,
            ViewModelStoreProvider(this),
            DefaultViewModelFactoryProvider(this))

    companion object {
        // Passed to getPackageInfo as the flags value.
        const val INITIAL_VALUE = 0
        /**
         * Fetches the app config, or shows a no-internet dialog when offline
         */
        @JvmStatic
        fun fetchAppConfig(activity: PreLoginSettingsActivity) {
            // When online, the config LiveData is observed with the activity as lifecycle owner;
            // offline, an alert appears whose OK button is handled by OkButtonListener.
            if (HelperUtility.isInternetConnected(activity)) {
                activity.appConfigViewModel.fetchAppConfig(false).observe(activity,
                        AppConfigObserver(activity))
            } else {
                val alertDialog = MessageUtils.createAlertDialog(activity, activity.getString(R.string.no_internet))
                alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_button_ok),
                        OkButtonListener(activity)
                )
                alertDialog.show()
            }

        }

        /**
         * Dismisses the progress dialog
         *
         */
        @JvmStatic
        fun dismissProgressDialog(activity: PreLoginSettingsActivity) {
            // Copying the mutable property into a local lets Kotlin smart-cast it after the null
            // check.
            val progressDialog = activity.progressDialog
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_pre_login_settings

    /**
     * One listener is shared by every bound row; ids with no matching branch fall through to the
     * empty else.
     */
    val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            AppLogger.log("id----->", v.id.toString())
            when (v.id) {
                R.id.meetingLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Meeting Settings", "success", "app_event", "", "", "")
                    val currFragment = MeetingSettingsFragment()
                    currFragment.show(supportFragmentManager, "meetingSettingGlobal")
                }
                R.id.languageLayout -> {
                    val selectLanguageFragmentFragment = LanguageDialogFragment()
                    selectLanguageFragmentFragment.show(supportFragmentManager, "ChangeLanguageDialogFragment")
                }

                R.id.versionLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Version", "success", "app_event", "", "", "")
                    fetchAppConfig(this@PreLoginSettingsActivity)
                }

                R.id.feedbackLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Send Feedback", "success", "app_event", "", "", "")
                    // The feedback dialog uses the full app theme, and show(transaction, tag)
                    // commits the new transaction itself.
                    val currFragment = FeedbackDialogFragment()
                    currFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
                    val transaction = this@PreLoginSettingsActivity.supportFragmentManager.beginTransaction()
                    currFragment.show(transaction, "dialog")

                }
                R.id.tellOtherLayout -> {
                    AnalyticsTracker.getInstance().trackEvent(
                        "Pre-Login Settings",
                        "Tell Others about SampleApp",
                        "success",
                        "app_event",
                        "",
                        "",
                        ""
                    )
                    HelperUtility.shareApp(false, true,
                        this@PreLoginSettingsActivity, "",
                        "", "", false, "", "", "",
                        null, null, "", "Pre-Login Settings",
                        "Tell Others about SampleApp")
                }
                R.id.rateLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Rate SampleApp in App/Play Store", "success", "app_event", "", "", "")

                    val intent = Intent(Intent.ACTION_VIEW)
                    val storeUri =
                        "https://play.google.com/store/apps/details?id=com.example.sampleapp"

                    // Online, the store page opens and onClick returns at once; a missing handler
                    // app yields no_browser_error and offline yields no_internet, and only these
                    // two cases reach the toast.
                    val messageId: Int = if (HelperUtility.isInternetConnected(this@PreLoginSettingsActivity)) {
                        try {
                            intent.data = Uri.parse(storeUri)
                            startActivity(intent)
                            return
                        } catch (ae: ActivityNotFoundException) {
                            R.string.no_browser_error
                        }
                    } else {
                        R.string.no_internet
                    }

                    MessageUtils.showToast(this@PreLoginSettingsActivity, getString(messageId))
                }
                R.id.faqLayout -> {
                    FaqNavigator.openFaq(this@PreLoginSettingsActivity)
                }
                R.id.tncLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Terms and Conditions", "success", "app_event", "", "", "")
                    val pageLauncher = PageLauncher.Companion
                    val bundle = Bundle()
                    // The terms page receives its title in a bundle, while the policy branch
                    // passes null.
                    bundle.putString("title", this@PreLoginSettingsActivity.getString(R.string.terms_and_conditions))
                    pageLauncher.openPage(this@PreLoginSettingsActivity, bundle)
                }
                R.id.policyLayout -> {
                    AnalyticsTracker.getInstance()
                        .trackEvent("Pre-Login Settings", "Privacy Policy", "success", "app_event", "", "", "")
                    val pageLauncher = PageLauncher.Companion
                    pageLauncher.openPage(this@PreLoginSettingsActivity, null)
                }
                R.id.close_text,R.id.back_arrow ->  onBackPressed()
                else ->{

                }
            }
        }
    }



    /**
     * The id must exist in this activity's layout; otherwise findViewById returns null and the
     * call throws.
     */
    fun bindClickListener(id: Int) {
        findViewById<View>(id).setOnClickListener(clickListener)
    }


    /**
     * super is not called; finish closes the screen, and a logged-out user is first sent to
     * IntroductionActivity.
     */
    override fun onBackPressed() {
        if(!userPreferences.isLoggedIn()){
            startActivity(Intent(this, IntroductionActivity::class.java))
        }
        finish()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait; devices whose isTablet resource is true keep free
        // rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        bindClickListener(R.id.back_arrow)
        bindClickListener(R.id.meetingLayout)
        bindClickListener(R.id.languageLayout)
        bindClickListener(R.id.versionLayout)
        bindClickListener(R.id.feedbackLayout)
        bindClickListener(R.id.tellOtherLayout)
        bindClickListener(R.id.rateLayout)
        bindClickListener(R.id.faqLayout)
        bindClickListener(R.id.tncLayout)
        bindClickListener(R.id.policyLayout)

        versionTextView = findViewById(R.id.version)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, INITIAL_VALUE)
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorLogger.log(e)
        }

        // The app's versionName from the package manager is what the version row displays.
        val version: String? = pInfo!!.versionName
        versionTextView.text = version
        AnalyticsTracker.getInstance().trackScreen("Pre-Login Settings")
    }


}
