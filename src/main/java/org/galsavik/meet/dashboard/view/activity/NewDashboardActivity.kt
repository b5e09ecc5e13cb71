/*
 * Runs the home screen: a five-page ViewPager switched by a bottom navigation bar, plus start-up
 * loads of push-token registration, profile, favourites, connections, contacts and app config, and
 * a settings observer that sends edits to the server. onCreate fills tabTitles before anything
 * else, and every later tab lookup goes through tabTitles.indexOf, so that list's order fixes the
 * page positions. onResume sets up socket presence and optional external invites, onStart attaches
 * the event bus, and the Play update listener is registered in onCreate and removed in onDestroy.
 * Intent extras from both onCreate and onNewIntent go through the static handleIntentExtras,
 * posted so they run after the current lifecycle callback.
 */
package org.galsavik.meet.dashboard.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import app.main.core.appconfig.AppConfigFetchCoroutine
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.ErrorLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.ui.home.AppConfigLanguageObserver
import app.main.core.dashboard.ui.home.AppConfigObserver
import app.main.core.dashboard.ui.home.AuthStateObserver
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.main.core.dashboard.ui.home.ConnectionsSubscriber
import app.main.core.dashboard.ui.home.DashboardPageChangeListener
import app.main.core.dashboard.ui.home.FcmTokenObserver
import app.main.core.dashboard.ui.home.FeedbackPromptCallback
import app.main.core.dashboard.ui.home.OrganisationSubscriber
import app.main.core.dashboard.ui.home.ProfileObserver
import app.main.core.dashboard.ui.home.ScheduledMeetingRunnable
import app.main.core.dashboard.ui.home.SettingsErrorObserver
import app.main.core.dashboard.ui.home.SettingsSuccessObserver
import app.main.core.dashboard.ui.home.adapter.SectionPagerAdapter
import app.main.core.dashboard.ui.home.bus.ChatBadgeBus
import app.main.core.dashboard.ui.home.bus.ExternalInviteCallback
import app.main.core.dashboard.ui.home.bus.ExternalInviteManager
import app.main.core.dashboard.ui.home.bus.MeetingRefreshBus
import app.main.core.dashboard.ui.home.contacts.ContactTabState
import app.main.core.fcm.registration.FcmRegistrationCoroutine
import app.main.core.feedback.FeedbackDialogHelper
import app.main.core.meetings.ui.list.MeetingsFragment
import app.main.core.network.AnalyticsTracker
import app.main.core.network.ConnectionMapper
import app.main.core.network.ContactSyncMapper
import app.main.core.network.NetworkUtility
import app.main.core.settings.data.model.SettingsViewModel
import app.main.core.socket.events.RefreshMeetingsSocketEvent
import app.main.core.socket.listeners.dashboard.DashboardTabCallbacks
import app.main.core.support.EventTracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.galsavik.rilconferences.R
import extra.errors.handling.http.KeyboardUtils
import app.code.main.socket.client.manager.SocketManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import org.galsavik.meet.appconfig.AppConfigViewModel
import org.galsavik.meet.authentication.viewmodels.AuthViewModel
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.conference.Conference
import org.galsavik.meet.favourites.FavouritesViewModel
import org.galsavik.meet.fcm.viewmodels.FCMViewModel
import org.galsavik.meet.feedback.FeedbackViewModel
import org.galsavik.meet.introduction.views.IntroductionActivity
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.libraries.events.EventBus
import org.greenrobot.eventbus.Subscribe
import org.galsavik.meet.profile.viewmodel.ProfileViewModel
import org.json.JSONObject

/**
 * As the InstallStateUpdatedListener it gets onStateUpdate calls only while registered, between
 * onCreate and onDestroy.
 */
class NewDashboardActivity : BaseDashboardActivity(), DashboardTabCallbacks, InstallStateUpdatedListener {

    private val tag = "NewDashboardActivity"

    /**
     * Set from the "isInviteToMeetingNotification" extra in onCreate and read once there to choose
     * the start tab.
     */
    var isInviteToMeeting = false

    /**
     * Nullable and assigned in onCreate via findViewById; every use goes through ?., so a missing
     * view makes those calls no-ops.
     */
    var bottomNavigation: BottomNavigationView? = null

    /**
     * Filled in onCreate in a fixed order, giving CONTACTS=0, MEETINGS=1, MEET=2, SETTINGS=3,
     * HELP=4; indexOf returns -1 for a title that isn't in the list.
     */
    val tabTitles = mutableListOf<String>()

    /**
     * Assigned in onCreate; refreshMeetingsTab reads it, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sectionPagerAdapter: SectionPagerAdapter

    /**
     * Armed by the first back press and cleared 2000 ms later; onBackPressed finishes only while
     * it is true.
     */
    var backPressedOnce = false

    var viewPager: ViewPager? = null

    var settingsViewModel: SettingsViewModel? = null

    /**
     * Each of these view models is created on first access and scoped to this activity, so it
     * outlives configuration changes.
     */
    private val appConfigViewModel by viewModels<AppConfigViewModel>()

    private val fcmViewModel by viewModels<FCMViewModel>()

    private val feedbackViewModel by viewModels<FeedbackViewModel>()

    private val authViewModel by viewModels<AuthViewModel>()

    private val profileViewModel by viewModels<ProfileViewModel>()

    private val favouritesViewModel by viewModels<FavouritesViewModel>()

    @Inject
    lateinit var eventTracker: EventTracker

    // Play's factory creates the update manager once per process and hands it out
    private val appUpdateManagerLazy: Lazy<AppUpdateManager> = lazy {
        val context: Context = this
        AppUpdateManagerFactory.create(context.applicationContext ?: context)
    }

    /**
     * The !! throws NullPointerException for a null argument. Showing the bar sets both containers
     * to white_transparent, and hiding it sets them to add_contact_bg_color. The casts are
     * non-null, so a missing view id throws as well.
     */
    fun setBottomBarVisible(visible: Boolean?) {
        if (visible!!) {
            bottomNavigation?.visibility = View.VISIBLE
            (getCachedView(R.id.dashboard_fragment_container) as FrameLayout).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white_transparent
                )
            )
            (getCachedView(R.id.viewPager) as ViewPager).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white_transparent
                )
            )
        } else {
            bottomNavigation?.visibility = View.GONE
            (getCachedView(R.id.dashboard_fragment_container) as FrameLayout).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.add_contact_bg_color
                )
            )
            (getCachedView(R.id.viewPager) as ViewPager).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.add_contact_bg_color
                )
            )
        }
    }


    /**
     * A 401 code leaves the session as it is. Any other code tears down the session and sends the
     * user to IntroductionActivity.
     */
    fun logoutToIntro(errorCode: Int) {
        if (errorCode == 401) {
        }else{
            // Disconnects only when a connection is open.
            val socketClient = SocketManager.getInstance()
            if (socketClient.isConnected) {
                SocketManager.getInstance().disconnect()
            }
            val prefs = pre
            prefs.setLoggedIn(false)
            prefs.clear()
            try {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On API 26 and up each notification channel is deleted one by one; older versions
                // have no channels, so only posted notifications are cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelList = notificationManager.notificationChannels
                    var i = 0
                    // The null check is part of the loop condition, so a null channel list runs
                    // zero iterations.
                    while (channelList != null && i < channelList.size) {
                        val id: String? = channelList[i].id
                        notificationManager.deleteNotificationChannel(id)
                        i++
                    }
                } else {
                    notificationManager.cancelAll()
                }
            } catch (exception: java.lang.Exception) {
                ErrorLogger.log(exception)
            }
            val intent = Intent(this, IntroductionActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the existing back stack, so back from the intro
            // screen cannot return to the dashboard.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Attaches an indefinite snackbar to R.id.root. Its RESTART action calls completeUpdate, which
     * asks Play Core to install the downloaded update and restart the app. Any exception from
     * building or showing the snackbar is caught here.
     */
    fun showUpdateSnackbar() {
        try {
            val appUpdateSnackbar = Snackbar.make(
                findViewById<View>(R.id.root),
                "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE
            )
            appUpdateSnackbar.setAction("RESTART", object : View.OnClickListener {
                override fun onClick(view: View?) {
                    getAppUpdateManager().completeUpdate()
                }
            })
            appUpdateSnackbar.setActionTextColor(ContextCompat.getColor(appUpdateSnackbar.context, R.color.black))
            appUpdateSnackbar.show()
        } catch (exception: Exception) {
            exception.localizedMessage
        }
    }

    override fun onAppEvent(message: String?) {
    }

    /**
     * Play Core reports every install state change here; only the DOWNLOADED status shows the
     * restart prompt.
     */
    override fun onStateUpdate(installState: InstallState) {
        try {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        } catch (exception: Exception) {
            exception.localizedMessage
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MainApplication.notifierLiveData.dashboardState.update(true)

        // Phones are locked to portrait, while tablets keep whatever orientation applies
        // otherwise.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // This must run before the start-tab choice below, which reads isInviteToMeeting.
        this@NewDashboardActivity.intent?.let {
            if (it.hasExtra("isInviteToMeetingNotification")) {
                isInviteToMeeting = it.getBooleanExtra(
                    "isInviteToMeetingNotification", false
                )
            }
        }

        try {
            // Paired with unregisterListener in onDestroy; without the pair, install updates would
            // keep calling a destroyed activity.
            getAppUpdateManager().registerListener(this)
        } catch (exception: Exception) {
            exception.localizedMessage
        }

        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation?.let {
            it.setOnNavigationItemSelectedListener(navigationListener)
        }

        bottomNavigation?.let {
            // A null tint list draws the menu icons in their own colours instead of tinting them.
            it.itemIconTintList = null
        }

        viewPager = findViewById(R.id.viewPager)
        viewPager?.let {
            // With five pages, a limit of 4 keeps every other page within range from any position,
            // so all five fragments stay created once built.
            it.offscreenPageLimit = 4
        }
        tabTitles.add("CONTACTS")
        tabTitles.add("MEETINGS")
        tabTitles.add("MEET")
        tabTitles.add("SETTINGS")
        tabTitles.add("HELP")

        // With this behaviour only the visible page's fragment reaches RESUMED; the others stop at
        // STARTED.
        sectionPagerAdapter = SectionPagerAdapter(
            supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabTitles
        )
        viewPager?.let {
            it.adapter = sectionPagerAdapter
        }

        // With the list above, index is 2 and meetingsIndex is 1.
        val index = tabTitles.indexOf("MEET")
        val meetingsIndex = tabTitles.indexOf("MEETINGS")

        // Invites and signed-in users land on the meetings tab, everyone else on the meet tab
        val showMeetings = isInviteToMeeting || !TextUtils.isEmpty(pre.getAuthToken())
        // A fresh pager starts at 0, so a stored auth token gives 0 != 1: the refresh is posted,
        // page 1 is shown and the meeting item is checked. With no token and no invite, page 2 is
        // shown and the chat item is checked, because the chat item maps to MEET.
        if (showMeetings && viewPager?.currentItem != meetingsIndex) {
            MeetingRefreshBus.getInstance().refreshLiveData.postValue(true)
            viewPager?.setCurrentItem(meetingsIndex, true)
            val menuItem = bottomNavigation?.menu?.findItem(R.id.ic_bottombar_meeting)
            menuItem?.isChecked = true
        } else if (viewPager?.currentItem != index) {
            viewPager?.setCurrentItem(index, true)
            val menuItem = bottomNavigation?.menu?.findItem(R.id.ic_bottombar_chat)
            menuItem?.isChecked = true
        }

        // Added after the start tab is chosen, so that first selection is not reported to this
        // listener.
        viewPager?.addOnPageChangeListener(DashboardPageChangeListener(this@NewDashboardActivity))

        AppLogger.e(tag, "registerFCMToken()")
        val prefs = pre
        // Push registration is tried only when a token is already stored; an empty one is only
        // logged.
        if (TextUtils.isEmpty(prefs.getFcmToken())) {
            AppLogger.e(tag, "token is empty, failed device register")
        } else {
            // In this method the value is used only for logging. A null result would throw at
            // isNotEmpty after registration has started, and that exception lands in the catch
            // below.
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            try {
                val isConnected: Boolean = HelperUtility.isInternetConnected(this)
                if (isConnected) {
                    fcmViewModel.run {
                        // The liveData builder runs the registration block once FcmTokenObserver
                        // is active under this activity's lifecycle, and hands its emissions to
                        // that observer.
                        liveData<Any?>(block = FcmRegistrationCoroutine(this, null) as suspend LiveDataScope<Any?>.() -> Unit)
                            .observe(this@NewDashboardActivity, FcmTokenObserver(this@NewDashboardActivity))
                    }
                } else {
                    MessageUtils.showMessage(
                        this,
                        this.getString(R.string.no_internet)
                    )
                }
                if (androidId.isNotEmpty()) {
                    AppLogger.e("device_id", androidId)
                } else {
                    AppLogger.e("Device Id is blank", HelperUtility.getDeviceId())
                }
            } catch (exception: java.lang.Exception) {
                ErrorLogger.log(exception)
            }
        }

        profileViewModel.run {
            fetchProfile(true).observe(this@NewDashboardActivity, ProfileObserver(this@NewDashboardActivity))
        }

        favouritesViewModel.fetchFavourites()

        val networkUtility = NetworkUtility.getInstance(this)
        // fromCallable makes the API call at subscribe time. Because subscribeOn sits upstream,
        // both the call and ConnectionMapper run on the io scheduler, and only
        // ConnectionsSubscriber runs on the main thread.
        val connectionsCallable = Callable(networkUtility.apiService::getConnections)
        val ioScheduler = Schedulers.io()
        Observable.fromCallable(connectionsCallable)
            .map(ConnectionMapper.INSTANCE)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConnectionsSubscriber(this))

        // Same pipeline as the connections load, sharing the io scheduler and ending in
        // OrganisationSubscriber.
        val contactsCallable = Callable(NetworkUtility.getInstance(this).apiService::getContactSync)
        Observable.fromCallable(contactsCallable)
            .map(ContactSyncMapper.INSTANCE)
            .subscribeOn(ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OrganisationSubscriber(this))

        settingsViewModel = ViewModelProvider(
            this@NewDashboardActivity
        ).get(SettingsViewModel::class.java)

        settingsViewModel?.let {
            // Each emission is cast to JSONObject, so any other type throws ClassCastException.
            // Edits are sent to the server only while online; an offline edit is not resent by
            // this observer.
            it.settingsLiveData?.observe(
                this,
                Observer<Any?> {
                    val settingsObj: JSONObject = it as JSONObject

                    val isConnected: Boolean = HelperUtility.isInternetConnected(this)
                    if (isConnected) {
                        NetworkUtility.getInstance(this)
                            .updateSettings(settingsObj)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SettingsSuccessObserver.INSTANCE, SettingsErrorObserver(this))
                    }
                })
        }

        val isConnected: Boolean =
            HelperUtility.isInternetConnected(this)
        if (isConnected) {
            // getBooleanExtra gives false when the extra is missing, so the let block is skipped
            // only when there is no intent; the whole fetch happens only while online.
            val isLanguageChange: Boolean? = intent?.getBooleanExtra("isLanguageChange", false)
            isLanguageChange?.let {
                appConfigViewModel.run {
                    fetchAppConfig(it).observe(this@NewDashboardActivity, AppConfigLanguageObserver(this@NewDashboardActivity))
                }
            }
        }

        // A no-argument Handler binds to the main looper here, so the extras are handled after
        // onCreate returns and the views and observers above exist.
        val handler = Handler()
        handler.post {
            handleIntentExtras(this@NewDashboardActivity, intent)
        }

        appConfigViewModel.run {
            // Unlike the language fetch, this one runs regardless of connectivity. substringBefore
            // returns the whole string when it contains no hyphen.
            liveData<Any?>(block = AppConfigFetchCoroutine(this, "2.30.1.1".substringBefore("-"), null) as suspend LiveDataScope<Any?>.() -> Unit)
                .observe(this@NewDashboardActivity, AppConfigObserver(this@NewDashboardActivity))
        }
    }

    override fun onRestart() {
        super.onRestart()

        // When the logout-in-progress flag is set, the dashboard gives way to the running call.
        if (MainApplication.instance.isLogoutInProgress) {
            returnToOngoingCall()
        }
    }

    override fun onResume() {
        super.onResume()

        // finish() does not return early, so the rest of onResume still runs after
        // returnToOngoingCall.
        if (MainApplication.instance.isLogoutInProgress) {
            returnToOngoingCall()
        }

        val prefs = pre
        // The app is marked visible, then the socket is set up and presence is set to "online" on
        // every resume. A socket failure is logged and does not stop the invite step.
        prefs.setAppVisible(true)
        try {
            val socketClient = SocketManager.getInstance()
            socketClient.setup(prefs, this)
            SocketManager.getInstance().setPresence(prefs, "online")
        } catch (exception: java.lang.Exception) {
            ErrorLogger.log(exception)
        }

        val enableExternalInvites =
            UserPreferences.sharedPreferences.getBoolean("enableExternalInvite", false)
        if (enableExternalInvites) {
            // The manager's context must be set first, because the connectivity check, the
            // NetworkUtility lookup and the offline message below all read it.
            ExternalInviteManager.getInstance().context = this
            val externalInviteManager = ExternalInviteManager.getInstance()
            if (HelperUtility.isInternetConnected(externalInviteManager.context)) {
                val inviteCallable = Callable(NetworkUtility.getInstance(externalInviteManager.context).apiService::getInviteLink)
                // The invite-link request runs on io, and ExternalInviteCallback gets the result
                // on the main thread.
                Single.fromCallable(inviteCallable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ExternalInviteCallback(externalInviteManager))
            } else {
                val context = externalInviteManager.context
                MessageUtils.showMessage(context, context.getString(R.string.no_internet))
            }
        }
    }

    override fun onStart() {
        try {
            // Added before super.onStart, so the observer first catches up to CREATED and then
            // gets ON_START from super. Each onStart adds a new EventBus instance.
            lifecycle.addObserver(EventBus(this, null))
        } catch (exception: Exception) {
            ErrorLogger.log(exception)
        }
        super.onStart()
    }

    override fun getLayoutResId(): Int = R.layout.activity_new_dashboard

    private var viewCache: HashMap<Int, View?>? = null
    private val pendingRequestCode: Int = 201

    /**
     * Looks up each id with findViewById only on a cache miss. A null result is stored too, but
     * because null counts as a miss, the next call for that id searches again.
     */
    fun getCachedView(viewResId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewResId]
        if (view == null) {
            view = findViewById<View>(viewResId)
            viewCache!![viewResId] = view
        }
        return view
    }

    /**
     * The first call builds the manager through the lazy delegate, and later calls reuse it.
     */
    fun getAppUpdateManager(): AppUpdateManager = appUpdateManagerLazy.value

    /**
     * Shows the ongoing-call message, hands control to Conference.resumeCall and closes the
     * dashboard.
     */
    fun returnToOngoingCall() {
        MessageUtils.showMessage(this, getString(R.string.ongoing_call))
        Conference.resumeCall(this)
        finish()
    }

    /**
     * After a 100 ms delay it shows page 1, MEETINGS, and calls refreshMeetings. The as? cast
     * skips the refresh if that page's fragment is not a MeetingsFragment.
     */
    private fun refreshMeetingsTab() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                viewPager?.let {
                    it.setCurrentItem(tabTitles.indexOf("MEETINGS"))
                }
                (sectionPagerAdapter.getFragmentByTitle("MEETINGS") as? MeetingsFragment)?.refreshMeetings()
            }
        }, 100)
    }

    /**
     * Only RESULT_OK is acted on: code 100 refreshes meetings and code 201 does nothing. super is
     * called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                refreshMeetingsTab()
            } else if (requestCode == pendingRequestCode) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    var pendingMenuItem: MenuItem? = null

    /**
     * The Boolean returned decides whether the bar marks the tapped item as selected. The meetings
     * branch returns false, so the pager moves while the bar's selection stays as it was.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.ic_bottombar_chat -> {
                    // The chat item maps to the MEET page; the badge refresh is posted only when
                    // switching from another page.
                    if (viewPager?.currentItem != tabTitles.indexOf("MEET")) {
                        ChatBadgeBus.getInstance().badgeLiveData.postValue(true)
                    }
                    HelperUtility.hideKeyboard(window.decorView)
                    // Screen tracking runs on the IO dispatcher in lifecycleScope, so it is
                    // cancelled if the activity is destroyed first.
                    lifecycleScope.launch(Dispatchers.IO) {
                        AnalyticsTracker.getInstance().trackScreen("Home")
                    }
                    viewPager?.setCurrentItem(tabTitles.indexOf("MEET"))
                    return@OnNavigationItemSelectedListener true
                }
                R.id.ic_bottombar_meeting -> {
                    HelperUtility.hideKeyboard(window.decorView)
                    lifecycleScope.launch(Dispatchers.IO) {
                        AnalyticsTracker.getInstance().trackScreen("Meetings")
                    }
                    viewPager?.setCurrentItem(tabTitles.indexOf("MEETINGS"))
                    return@OnNavigationItemSelectedListener false
                }
                R.id.ic_bottombar_contact -> {
                    HelperUtility.hideKeyboard(window.decorView)
                    lifecycleScope.launch(Dispatchers.IO) {
                        AnalyticsTracker.getInstance().trackScreen("Contacts")
                    }
                    // Resets the contacts screen to its first sub-tab before the page is shown.
                    ContactTabState.selectedIndex = 0
                    viewPager?.setCurrentItem(tabTitles.indexOf("CONTACTS"))
                    return@OnNavigationItemSelectedListener true
                }
                // Settings and help move the pager without screen tracking.
                R.id.ic_bottombar_setting -> {
                    HelperUtility.hideKeyboard(window.decorView)
                    viewPager?.setCurrentItem(tabTitles.indexOf("SETTINGS"))
                    return@OnNavigationItemSelectedListener true
                }
                R.id.ic_bottombar_help -> {
                    HelperUtility.hideKeyboard(window.decorView)
                    viewPager?.setCurrentItem(tabTitles.indexOf("HELP"))
                    return@OnNavigationItemSelectedListener true
                }
                else -> return@OnNavigationItemSelectedListener false
            }
        }


    /**
     * First press shows the hint and arms the flag; a second press within 2000 ms finishes. For
     * example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s only shows the hint
     * again. Every press posts its own reset.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            finish()
        } else {
            MessageUtils.showMessage(this, getString(R.string.back_to_exit))
            backPressedOnce = true
        }
        Handler().postDelayed(object : Runnable {
            override fun run() {
                backPressedOnce = false
            }
        }, 2000)
    }

    /**
     * Removes the listener added in onCreate; a failure here is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            getAppUpdateManager().unregisterListener(this)
        } catch (e: Exception) {
        }
    }

    /**
     * New intents are handled like the launch intent, posted to the main looper; the new intent is
     * passed directly rather than read back from getIntent.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        val handler = Handler()
        handler.post {
            handleIntentExtras(this@NewDashboardActivity, newIntent)
        }
    }

    @Subscribe
    fun onRefreshMeetingListFromSocket(refreshMeetingsSocketEvent: RefreshMeetingsSocketEvent) {
        // Only events whose type is "refreshmeetings" trigger a meeting-list refresh; other types
        // are ignored.
        if (refreshMeetingsSocketEvent.type == "refreshmeetings") {
            MeetingRefreshBus.getInstance().refreshLiveData.postValue(true)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun handleAuthError(activity: NewDashboardActivity, error: Throwable) {
            if (error is HttpException) {
                if (error.code() == 403) {
                    KeyboardUtils.handleForbidden(activity, activity.pre, error)
                    return
                }
            }
        }

        @JvmStatic
        fun observeAuth(activity: NewDashboardActivity) {
            try {
                val isConnected: Boolean =
                    HelperUtility.isInternetConnected(activity)
                if (isConnected) {
                    activity.authViewModel.authState.observe(
                        activity,
                        AuthStateObserver(activity)
                    )
                } else {
                    MessageUtils.showMessage(
                        activity,
                        activity.getString(R.string.no_internet)
                    )
                }
            } catch (exception: Exception) {
                AppLogger.e("TAG", "Exception = $exception")
            }
        }

        @JvmStatic
        fun handleIntentExtras(activity: NewDashboardActivity, intent: Intent?) {
            if (intent?.getBooleanExtra("can_ask_feedback", false) == true) {
                // The id may be null here and is passed on unchanged.
                val meetingId = intent.getStringExtra("meeting_id")
                FeedbackDialogHelper.show(
                    activity,
                    FeedbackPromptCallback(
                        activity,
                        intent,
                        meetingId
                    )
                )
            } else if (intent != null) {
                if (intent.getBooleanExtra("is_from_schedule_meeting", false)) {
                    // Missing extras default to "", which skips the steps below that need them.
                    val meetingId = intent.getStringExtra("meeting_id") ?: ""
                    val jioMeetId = intent.getStringExtra("jio_meet_id") ?: ""
                    if (!TextUtils.isEmpty(jioMeetId)) {
                        // The notification id is the id string's hashCode, so cancel removes only
                        // a notification posted under that same number.
                        val notificationId = try {
                            jioMeetId.hashCode()
                        } catch (exception: Exception) {
                            ErrorLogger.log(exception)
                            0
                        }
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(notificationId)
                    }
                    // A logout in progress sends the user back to the call. Otherwise a non-empty
                    // meeting id is handed to ScheduledMeetingRunnable after 1000 ms.
                    if (MainApplication.instance.isLogoutInProgress) {
                        activity.returnToOngoingCall()
                    } else if (meetingId.isNotEmpty()) {
                        Handler().postDelayed(ScheduledMeetingRunnable(activity, meetingId), 1000L)
                    }
                }
            }
        }
    }

}
