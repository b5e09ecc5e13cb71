/*
 * About screen that lists six labelled rows and turns a tapped position into an analytics event
 * plus an action: version check, sharing, store listing, FAQ, terms or privacy page. The version
 * row runs loadAboutContent, which observes the config fetch from AppConfigViewModel and shows a
 * progress dialog while loading. On success it writes invitation text and version data to
 * preferences, then shows a version dialog. The progressDialog field is shared by that Loading
 * branch and the companion dismissProgress, which closes it on success or error. The toolbar home
 * item hides the keyboard, then either resets the title or finishes.
 */
package org.galsavik.meet.dashboard.view.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galsavik.rilconferences.R

import app.core.features.auth.ui.activity.AppBaseActivity
import app.core.features.settings.FaqNavigator
import app.core.features.settings.PageLauncher
import app.core.lib.common.NoTitleDialog
import app.core.lib.dashboard.view.activity.adapter.AboutAdapter
import app.core.lib.invitation.InvitationUtils
import app.core.lib.config.model.ConfigResponse
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener
import app.main.core.network.AnalyticsTracker
import core.app.base.resource.Resource
import org.galsavik.meet.common.utilities.HelperUtility

import org.galsavik.meet.appconfig.AppConfigViewModel
import org.galsavik.meet.common.customview.ProgressAnimDialog

/**
 * About screen: a fixed six-row list whose row positions drive onRowClicked.
 */
class NewAboutUsActivity : AppBaseActivity(), OnAboutItemClickListener {


    var aboutRecyclerView: RecyclerView?=null
    var aboutAdapter: AboutAdapter?=null
    var titleText: TextView? = null
    /**
     * The order of these strings must match the position cases in onRowClicked: 0 version, 1 share,
     * 2 rate, 3 FAQ, 4 terms, 5 privacy.
     */
    val items: MutableList<String> = ArrayList()
    /**
     * Created in the Loading branch of loadAboutContent and null until the first fetch;
     * dismissProgress checks for null before touching it.
     */
    private var progressDialog: ProgressAnimDialog? = null
    /**
     * Set at the start of onCreate; trackEvent dereferences it with !!, so trackEvent must not run
     * before onCreate.
     */
    private var mPrefHelper: UserPreferences?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPrefHelper = UserPreferences(this)
        aboutRecyclerView = findViewById(R.id.aboutRecyclerView)
        aboutAdapter=AboutAdapter(this)
        // The adapter is handed the list while it is still empty; the six labels are appended
        // below, then notifyDataSetChanged asks the adapter to redraw.
        aboutAdapter?.submitList(items)
        val mLayoutManager:RecyclerView.LayoutManager = LinearLayoutManager(this)
        aboutRecyclerView!!.layoutManager = mLayoutManager
        aboutRecyclerView!!.adapter = aboutAdapter

        items.add(getString(R.string.version))
        items.add(getString(R.string.tell_others))
        items.add(getString(R.string.rate_app))
        items.add(getString(R.string.faq))
        items.add(getString(R.string.terms_and_conditions))
        items.add(getString(R.string.privacy_policy))
        aboutAdapter!!.notifyDataSetChanged()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.mipmap.back_arrow)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        titleText = findViewById(R.id.close_text)
        titleText?.text = getString(R.string.about)
        // The screen view is recorded as About each time onCreate runs, which includes recreation
        // after a configuration change.
        AnalyticsTracker.getInstance().trackScreen("About")
    }
    companion object {

        private const val defaultIndex = 0
        /**
         * Takes the activity explicitly because it lives in the companion. It closes the dialog
         * only when one exists and is showing, so a call with no dialog, or a second call, does
         * nothing.
         */
        fun dismissProgress(aboutUsNewActivity:NewAboutUsActivity) {
            if (aboutUsNewActivity.progressDialog != null) {
                if (aboutUsNewActivity.progressDialog!!.isShowing) {
                    aboutUsNewActivity.progressDialog!!.dismiss()
                }
            }
        }
    }
    /**
     * Positions follow the items order; a position outside 0 to 5 matches no branch and nothing
     * happens.
     */
    override fun onRowClicked(position: Int) {

        when (position) {
            0 ->{
                //App Version
                AnalyticsTracker.getInstance().trackEvent("About",
                    "Version",
                    "success",
                    "app_event",
                    "",
                    "")
                // This row only starts the config fetch; the dialog appears later, from the
                // observer in loadAboutContent.
                loadAboutContent()
            }
            1->{
                //Invite Friends
                AnalyticsTracker.getInstance().trackEvent("About",
                    "Tell Others about Confero",
                    "Tell Others about Confero Clicked",
                    "",
                    "app_event",
                    "",
                    "")

                trackEvent("about_share_app_options_clicked")
                HelperUtility.shareApp(
                    false,
                    true,
                    this,
                    "",
                    "",
                    "",
                    false,
                    "",
                    "",
                    "",
                    null,
                    null,
                    "",
                    "About",
                    "Tell Others about Confero"
                )
            }
            2 ->{
                //Rate Us
                val errorMessage: Int
                if (HelperUtility.isInternetConnected(this)) {
                    try {

                        AnalyticsTracker.getInstance().trackEvent("About",
                            "Rate Confero in App/Play Store",
                            "Rate Confero in App/Play Store Clicked",
                            "",
                            "app_event",
                            "",
                            "")
                        trackEvent("about_aap_rating_options_clicked")
                        val marketIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.videocalls")
                        )
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the market scheme; that case is logged as app_exception and
                        // falls through to the message below.
                        startActivity(marketIntent)
                        return
                    } catch (activityNotFoundException: ActivityNotFoundException) {
                        AnalyticsTracker.getInstance().trackEvent("About",
                            "Rate Confero in App/Play Store",
                            "Rate Confero in App/Play Store Clicked",
                            "",
                            "app_exception",
                            "",
                            "")
                        errorMessage = R.string.no_browser_error
                    }
                } else {
                    AnalyticsTracker.getInstance().trackEvent("About",
                        "Rate Confero in App/Play Store",
                        "Rate Confero in App/Play Store Clicked",
                        "",
                        "app_exception",
                        "",
                        "")
                    errorMessage = R.string.no_internet
                }


                MessageUtils.showMessage(this, getString(errorMessage))
            }
            3->{
                //FAQ
                AnalyticsTracker.getInstance().trackEvent("About",
                    "FAQ's",
                    "FAQ's Clicked",
                    "",
                    "app_event",
                    "",
                    "")
                FaqNavigator.openFaq(this)
                trackEvent("about_faq_options_clicked")
            }
            4->{
                //Terms and Conditions
                AnalyticsTracker.getInstance().trackEvent("About", "Terms and Conditions",
                    "Terms and Conditions Clicked", "", "app_event", "", "")
                // Terms passes a bundle carrying the title string, while the privacy row below
                // passes null to the same PageLauncher.openPage.
                val bundle = Bundle()
                bundle.putString(
                    "title",
                    this.getString(R.string.terms_and_conditions)
                )
                PageLauncher.openPage(this, bundle)
            }
            5->{
                //privacy policy
                AnalyticsTracker.getInstance().trackEvent("About",
                    "Privacy Policy",
                    "Privacy Policy Clicked",
                    "",
                    "app_event",
                    "",
                    "")
                PageLauncher.openPage(this, null)
                trackEvent("about_privacy_policy_options_clicked")
            }
        }
    }
    private val viewModel: AppConfigViewModel by viewModels()

    fun loadAboutContent() {
        if (HelperUtility.isInternetConnected(this)) {
            // Each call attaches a new observer to whatever fetchAppConfig returns. The observer
            // is bound to this activity's lifecycle, so it stops receiving updates once the
            // activity is destroyed.
            viewModel.fetchAppConfig(false)
                .observe(this, Observer<Resource<ConfigResponse?>> { configResponseResource ->
                    when (configResponseResource) {
                        is Resource.Success -> {
                            dismissProgress(this@NewAboutUsActivity)
                            if (configResponseResource.data != null) {
                                configResponseResource.data?.let { configResponse ->
                                    if (configResponse.invitationInfo?.body != null) {
                                        UserPreferences.editor.putString("invitation_body", configResponse.invitationInfo?.body)
                                        UserPreferences.editor.apply()
                                    }
                                    if (configResponse.invitationInfo?.subject != null) {
                                        UserPreferences.editor.putString("invitation_subject", configResponse.invitationInfo?.subject)
                                        UserPreferences.editor.apply()
                                    }
                                    // Unlike the invitation fields, version code and update URL
                                    // are saved on every successful response that carries data,
                                    // with no null check.
                                    userPreferences.saveVersionCode(configResponse.versionCode)
                                    userPreferences.saveUpdateUrl(configResponse.updateUrl)
                                    val noTitleDialog = NoTitleDialog(
                                        this@NewAboutUsActivity,
                                        R.style.Dialog_NoTitle_Version
                                    )

                                    // A forced update keeps the version dialog from being dismissed
                                    if (configResponse.isForceUpdate && InvitationUtils.isVersionValid(configResponse.versionCode)) {
                                        noTitleDialog.setCancelable(false)
                                        noTitleDialog.setCanceledOnTouchOutside(false)
                                    }
                                    noTitleDialog.show()
                                    trackEvent("about_version_options_clicked")
                                }
                            }
                        }
                        is Resource.Error -> {
                            // An error only closes the progress dialog; no message is shown and no
                            // preferences are written.
                            dismissProgress(this@NewAboutUsActivity)
                        }
                        is Resource.Loading -> {
                            // When a dialog is already showing, repeated Loading states reuse it
                            // instead of stacking a second one.
                            if (progressDialog == null || !progressDialog!!.isShowing) {
                                progressDialog = ProgressAnimDialog.show(
                                    this@NewAboutUsActivity,
                                    getString(R.string.loading),
                                    false,
                                    null
                                )
                            }
                        }
                    }
                })
        } else {
            val alertDialog = MessageUtils.createAlertDialog(
                this,
                getString(R.string.no_internet)
            )
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialog_button_ok),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                    // OK reruns the whole method; while the device is still offline, each press
                    // shows a fresh alert.
                    loadAboutContent()
                })
            alertDialog.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Same steps as ChangePasswordActivity.handleBackNavigation: keyboard failures are
                // only printed, the title is reset when fragments are on the back stack, and
                // otherwise the activity finishes.
                try {
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus?.getWindowToken(), 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val fm = supportFragmentManager
                if (fm.backStackEntryCount != 0) {
                    titleText!!.text = getString(R.string.settings)
                } else {
                    finish()
                }
            }
        }
        // The base class result is returned for every item, including home after the navigation
        // above.
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_about_us
    }

    /**
     * Builds a map of event fields. userId prefers the stored phone number and falls back to the
     * email; when both are empty the method returns before any userId entry is added.
     */
    private fun trackEvent(eventName: String) {
        val heapEventsMap = HashMap<String, String?>()
        heapEventsMap["eventName"] = eventName
        heapEventsMap["success"] = "success"
        val userId: String?
        userId = if (!TextUtils.isEmpty(mPrefHelper!!.phoneNumber)) {
            mPrefHelper!!.phoneNumber
        } else if (!TextUtils.isEmpty(mPrefHelper!!.emailId)) {
            mPrefHelper!!.emailId
        } else {
            return
        }
        heapEventsMap["userId"] = userId
    }
}
