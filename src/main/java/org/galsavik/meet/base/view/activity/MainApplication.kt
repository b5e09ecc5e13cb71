/*
 * Sets up the app process: an Application subclass that builds the encrypted or plain Room
 * database, wires crash, analytics, push-token, cloud-upload SDK and background-service setup in
 * onCreate, and tracks foreground state through process lifecycle callbacks. onCreate must run
 * first, because it sets the shared instance that getDatabase relies on and registers this object
 * both as a lifecycle observer and on the EventBus. Socket events then arrive through the
 * Subscribe methods, which refresh contacts, hand chat and conversation work to one-off executors,
 * record deleted file ids, or tear the session down on a forced logout. Foreground and visibility
 * flags, the database and the LiveData holders are shared state read by other screens.
 */
package org.galsavik.meet.base.view.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room
import androidx.room.RoomDatabase
import app.code.main.analytics.AnalyticsTrackers
import app.code.main.cloud.upload.UploadManager
import app.code.main.common.media.MediaDeleteAdapter
import app.code.main.common.state.AppState
import app.code.main.contacts.data.manager.ContactManager
import app.code.main.core.config.AppConfig
import app.main.core.common.utils.AppLogger
import app.main.core.common.utils.ErrorLogger
import app.main.core.common.utils.UserPreferences
import app.main.core.network.AnalyticsTracker
import app.code.main.data.DataManager
import app.main.core.network.NetworkUtility
import app.code.main.error.handler.CrashHandler
import app.code.main.files.shared.view.model.DeletedFilesStore
import app.code.main.locale.LocaleHelper
import app.code.main.platform.view.activity.BaseApplication
import app.code.main.platform.view.activity.ChatMessageTask
import app.code.main.platform.view.activity.ConversationCreatedTask
import app.code.main.platform.view.activity.DefaultHandler
import app.code.main.platform.view.activity.FirebaseTokenListener
import app.code.main.platform.view.activity.ForegroundObserver
import app.code.main.platform.view.activity.LiveDataHolder
import app.code.main.socket.ForceLogoutEvent
import app.code.main.socket.client.manager.SocketManager
import app.code.main.socket.events.ContactRequestEvent
import app.code.main.socket.events.ConversationCreatedEvent
import app.code.main.socket.events.FileDeleteEvent
import app.code.main.startup.AppInitializer
import app.code.main.util.ConnectivityMonitor
import app.code.main.util.KeyStoreHelper
import com.cloud.storage.sdk.ServiceHelper
import com.cloud.storage.sdk.config.SdkConfig
import com.cloud.storage.sdk.setup.Initializer
import com.cloud.storage.sdk.state.SdkManager
import com.cloud.storage.sdk.state.SdkState
import com.google.firebase.messaging.FirebaseMessaging
import com.galsavik.rilconferences.R
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.ril.jio.jiosdk.service.JioBackgroundService
import com.vidyo.VidyoClient.Connector.ConnectorPkg
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.db.AppDatabase
import org.galsavik.meet.introduction.views.SplashActivity
import org.galsavik.meet.jiocloud.helper.UploadSyncHelper
import org.galsavik.meet.libraries.events.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Application singleton that also observes the process lifecycle, so ON_START, ON_STOP, ON_PAUSE
 * and ON_RESUME here fire for the whole app, not for a single activity.
 */
class MainApplication : BaseApplication(), LifecycleObserver {

    /**
     * Process-wide state; database stays null until initDatabase runs, and instance is lateinit,
     * so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    companion object {
        var database: AppDatabase? = null
        val notifierLiveData = LiveDataHolder()
        var isForeground = false
        lateinit var instance: MainApplication

        init {
            // Loads the native library that backs the external isFridaServerListening; if it
            // cannot be found, the companion's initialization fails with UnsatisfiedLinkError.
            System.loadLibrary("frida-check")
        }
    }

    @Inject
    lateinit var preferenceManager: UserPreferences

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var contactManager: ContactManager

    /**
     * Both holders are cleared with postValue, so the null reaches observers later on the main
     * thread, not at the moment resetState or clearChatLiveData returns.
     */
    val stateLiveData = MutableLiveData<AppState>()
    val chatLiveData = MutableLiveData<ChatMessage>()
    /** The conversation the chat screen shows. */
    var conversationId: String = ""
    /**
     * JvmField suppresses the generated getter and setter; without it the property's JVM setter
     * setVisible(boolean) would clash with the explicit synchronized setVisible below.
     */
    @JvmField
    var isVisible = false
    /**
     * When true, onForceLogoutEventReceived still clears the session but does not launch the
     * splash screen.
     */
    var isLogoutInProgress = false

    /** Set while an incoming call rings. */
    var isIncomingCallActive = false
    /**
     * Holds the running poll so startPolling can tell whether an interval is already active.
     */
    var pollDisposable: Disposable? = null


    /**
     * Builds the Room database, encrypted with SQLCipher unless the device model is listed as cipher-disabled.
     */
    fun initDatabase() {

        // The model check lowercases with the default locale, so the stored set must hold
        // lowercase names; for example, model "Pixel 7" is looked up as "pixel 7", and if that
        // entry is present the database is left unencrypted.
        val builder: RoomDatabase.Builder<AppDatabase> =
            if (UserPreferences.sharedPreferences.getStringSet(
                    "cipherDisabledList",
                    HashSet()
                ).orEmpty()
                    .contains(Build.MODEL.lowercase(Locale.getDefault()))
            ) {
                // Destructive migration means a schema version with no migration drops and
                // recreates the tables, losing the stored rows.
                Room.databaseBuilder(applicationContext, AppDatabase::class.java, "JioMeetDB")
                    .fallbackToDestructiveMigration()
            } else {
                // Default passphrase is the package name joined with a string resource; it is kept
                // whenever the key store lookup below throws or the device is below API 23.
                var passphraseText = applicationContext.packageName + resources.getString(R.string.pref_unique)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        passphraseText = KeyStoreHelper("ROOMDB_ALIAS").getKey("ROOMDB_ALIAS").toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // SQLCipher's native libraries have to be loaded before its byte conversion and
                // SupportFactory are used.
                SQLiteDatabase.loadLibs(this)
                val passphrase: ByteArray = SQLiteDatabase.getBytes(passphraseText.toCharArray())
                val factory = SupportFactory(passphrase)
                Room.databaseBuilder(applicationContext, AppDatabase::class.java, "JioMeetDB")
                    .fallbackToDestructiveMigration()
                    .openHelperFactory(factory)
            }
        // Replaces any earlier instance in the shared field; both branches use the same file name,
        // so they open the same database file.
        database = builder.build()
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleHelper.applyLocale(base))
    }


    fun resetState() {
        stateLiveData.postValue(null)
    }

    fun clearChatLiveData() {
        chatLiveData.postValue(null)
    }

    /**
     * Builds lazily through the shared instance, so it works only after onCreate has assigned
     * instance; after a build, database is non-null.
     */
    fun getDatabase(): AppDatabase? {
        if (database == null) {
            instance.initDatabase()
        }
        return database
    }


    /**
     * Synchronized together with the null/disposed check, so concurrent callers start at most one
     * interval; a disposed poll is replaced by a fresh one.
     */
    @Synchronized
    fun startPolling() {
        val disposable = pollDisposable
        if (disposable == null || disposable.isDisposed) {
            val unit = TimeUnit.MILLISECONDS
            // Emits 0, 1, 2 and so on every 20000 ms; timeInterval pairs each with the measured
            // gap, so the first log shows value 0 after about 20000 ms. RequestMax requests an
            // unbounded number of items.
            pollDisposable = Flowable.interval(20000L, unit).timeInterval(unit, Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { tick -> AppLogger.e("pollDisposable", "flowable emmit -> $tick") },
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    FlowableInternalHelper.RequestMax.INSTANCE
                )
        }
    }

    @Synchronized
    fun setVisible(isVisible: Boolean) {
        this.isVisible = isVisible
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackgrounded() {
        AppLogger.e("ConferenceApp", "App in background")
        // commit writes synchronously, so the stored flag is already updated when this callback
        // returns.
        UserPreferences.editor.putBoolean("foregroundApp", false).commit()
        isForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppForegrounded() {
        AppLogger.e("ConferenceApp", "App in foreground")
        UserPreferences.editor.putBoolean("foregroundApp", true).commit()
        isForeground = true
    }

    override fun onCreate() {
        super.onCreate()
        // Leaves an existing CrashHandler in place, so a second pass does not wrap or replace it.
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
        }
        // Install the global RxJava error handler
        RxJavaPlugins.setErrorHandler(DefaultHandler.INSTANCE)
        ConnectorPkg.initialize()
        ConnectivityMonitor.instance = ConnectivityMonitor()
        // preferenceManager is lateinit, so it has to be injected before this point or this access
        // throws.
        AppInitializer.initialize(preferenceManager, applicationContext)
        instance = this@MainApplication
        NetworkUtility.getInstance(applicationContext).userPreferences = preferenceManager
        NetworkUtility.getInstance(applicationContext).dataManager = dataManager
        ProcessLifecycleOwner.get().lifecycle.addObserver(this@MainApplication)

        val appSecret = AppConfig.appCenterSecret
        val services = arrayOf(Analytics::class.java, Crashes::class.java)
        // App Center starts only when a non-empty secret is configured; otherwise analytics and
        // crash reporting from it stay off.
        synchronized(AppCenter::class.java) {
            if (!appSecret.isNullOrEmpty()) {
                AppCenter.start(this@MainApplication, appSecret, *services)
            }
        }

        synchronized(AnalyticsTracker::class.java) {
            AnalyticsTracker.preferences = UserPreferences(this@MainApplication)
            synchronized(AnalyticsTrackers::class.java) {
                // Throws if the trackers already exist, so this block may run only once per
                // process.
                if (AnalyticsTrackers.instance != null) {
                    throw IllegalStateException("Extra call to initialize analytics trackers")
                }
                AnalyticsTrackers.instance = AnalyticsTrackers(this@MainApplication)
            }
            AnalyticsTrackers.getInstance().addTracker(AnalyticsTrackers.TrackerType.APP_TRACKER)
            AnalyticsTracker.instance = AnalyticsTracker(this@MainApplication)
            // The secure Android id is stored under device_id before AnalyticsTracker.initialize,
            // which runs after it.
            val deviceId = Settings.Secure.getString(contentResolver, "android_id")
            UserPreferences.editor.putString("device_id", deviceId)
            UserPreferences.editor.commit()
            AnalyticsTracker.initialize(this@MainApplication)
        }

        //Register on the EventBus.
        try {
            // The token request is asynchronous; FirebaseTokenListener gets the result later. Any
            // exception here is logged so the rest of onCreate still runs, though EventBus
            // registration is then skipped if the error came first.
            val messaging = synchronized(FirebaseMessaging::class.java) {
                FirebaseMessaging.getInstance()
            }
            messaging.token.addOnCompleteListener(FirebaseTokenListener(this@MainApplication))
            EventBus.register(ProcessLifecycleOwner.get().lifecycle, this@MainApplication)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        // Get UploadManager instance
        val manager = UploadManager.getInstance()

        //Setup UploadSyncHelper
        val context = applicationContext
        // This helper instance is the one later sent to the background service as the upload
        // listener.
        UploadManager.uploadSyncHelper = UploadSyncHelper()

        // The SDK setting comes from the upload manager and is copied into SdkState after
        // Initializer.setUp and before SdkManager.initialize, in that order.
        val sdkConfig = SdkConfig(context)
        sdkConfig.setting = manager.sdkSetting
        Initializer.setUp()
        SdkState.setting = sdkConfig.setting
        SdkManager.getInstance().initialize(context)

        // Start jio service
        val initIntent = Intent()
        // Each intent to the background service carries its command in the action extra; this one
        // asks it to initialize.
        initIntent.setClass(context, JioBackgroundService::class.java)
        initIntent.putExtra("JIOSERVICE_ACTION", "JIOSERVICE_INIT")
        ServiceHelper.startService(context, initIntent)

        // Disables the service helper right after the init request has been sent.
        ServiceHelper.setEnabled(context, false)

        // Add UploadSyncHelper listener
        val listenerIntent = Intent()
        listenerIntent.setClass(context, JioBackgroundService::class.java)
        listenerIntent.putExtra("JIOSERVICE_ACTION", "JIOSERVICE_ADD_UPLOAD_LISTENER")
        // Passes the same helper instance assigned to UploadManager.uploadSyncHelper above.
        listenerIntent.putExtra("JIOSERVICE_ADD_UPLOAD_LISTENER", UploadManager.uploadSyncHelper)
        ServiceHelper.startService(context, listenerIntent)
        val intentFilter = IntentFilter()
        intentFilter.addAction("jiomeet_refresh_token_expired")
        // The upload manager's receiver listens on local broadcasts only, for the
        // refresh-token-expired action.
        LocalBroadcastManager.getInstance(context).registerReceiver(manager.tokenExpiredReceiver, intentFilter)

        ServiceHelper.prepare(context)

        // Cancel all download on cold start up
        val cancelIntent = Intent()
        // Sent on every process start, so downloads left from an earlier process are cancelled.
        cancelIntent.setClass(context, JioBackgroundService::class.java)
        cancelIntent.putExtra("JIOSERVICE_ACTION", "action_cancel_all_download")
        ServiceHelper.startService(context, cancelIntent)
        // create settings preference object
        UploadManager.preferences = UserPreferences(context)
        preferenceManager.setStringValue("")

    }

    override fun onTerminate() {
        super.onTerminate()
        try {
            // Disconnects only when connected; any failure is logged rather than thrown.
            if (SocketManager.getInstance().isConnected)
                SocketManager.getInstance().disconnect()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Registers the connectivity monitor at most once, with an observer bound to this
        // application.
        if (!ConnectivityMonitor.isRegistered) {
            ConnectivityMonitor.getInstance().register(this, ForegroundObserver(this))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        try {
            // Publishes a null state first, then presence "busy" when the user is marked busy,
            // otherwise "away"; errors are logged only.
            SocketManager.getInstance().publishState(preferenceManager, null)
            if (preferenceManager.isBusy()) SocketManager.getInstance().setPresence(
                preferenceManager, "busy")
            else SocketManager.getInstance().setPresence(preferenceManager, "away")
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }



    /**
     * Re-applies the app locale after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.applyLocale(this)
    }

    external fun isFridaServerListening(): Boolean


    /********************************** EVENT_BUS Subscribe methods *************************************/
    @Subscribe
    fun onContactRequestReceived(contactRequestEvent: ContactRequestEvent?) {
        // The event itself is ignored and may be null; any contact request triggers a full
        // refresh.
        contactManager.refresh()
    }

    @Subscribe
    fun onConversationCreated(event: ConversationCreatedEvent) {
        // Each event gets its own new single-thread executor, so separate events do not run in a
        // guaranteed order. Its thread ends once the task has run.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(ConversationCreatedTask(this, event))
        executor.shutdown()
    }

    @Subscribe
    fun onReceivedChatMessage(message: ChatMessage) {
        // As with conversation events, each message gets its own single-thread executor, so two
        // messages may be processed in either order; shutdown lets the queued task finish before
        // the thread ends.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(ChatMessageTask(this, message))
        executor.shutdown()
    }

    @Subscribe
    fun onFileDeleteEventFromSocket(event: FileDeleteEvent) {
        // When LiveData already holds a list, that same list object is mutated and reposted;
        // otherwise a new list is started.
        var list = ArrayList<String>()
        if (DeletedFilesStore.getInstance().deletedFileIds.value != null) {
            list = DeletedFilesStore.getInstance().deletedFileIds.value!!
        }
        // Duplicate ids are not added or reposted: with [a], event b gives [a, b], but a second
        // event a posts nothing.
        if (!list.contains(event.data.fileId)) {
            list.add(event.data.fileId)
            DeletedFilesStore.getInstance().deletedFileIds.postValue(list)
        }
        // getDatabase builds the database if nothing has yet.
        val mediaDeleteAdapter = MediaDeleteAdapter(this, NetworkUtility.getInstance(applicationContext), getDatabase()!!.fileDao())
        // The delete still runs for duplicate ids, on the adapter's own executor rather than the
        // EventBus thread.
        mediaDeleteAdapter.executor.execute { mediaDeleteAdapter.delete(event) }
    }

    @Subscribe
    fun onForceLogoutEventReceived(forceLogoutEvent: ForceLogoutEvent) {
        // Session teardown runs before the notification cleanup and in every case, even when a
        // logout is already in progress.
        if (SocketManager.getInstance().isConnected) {
            SocketManager.getInstance().disconnect()
        }
        preferenceManager.setLoggedIn(false)
        preferenceManager.clear()
        try {
            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // From API 26 every notification channel is deleted; below that only posted
            // notifications are cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (channel in manager.notificationChannels.orEmpty()) {
                    manager.deleteNotificationChannel(channel.id)
                }
            } else {
                manager.cancelAll()
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        if (!instance.isLogoutInProgress) {
            preferenceManager.setForceLoggedOut(true)
            val introIntent = Intent(applicationContext, SplashActivity::class.java)
            introIntent.putExtra("force_logout_message", forceLogoutEvent.message)
            // These flags start the splash screen in a new task and clear the existing one, so no
            // earlier screen stays on the back stack.
            introIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(introIntent)
        }
    }
}
