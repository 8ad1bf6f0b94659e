/*
 * Starts the app's libraries and services when the process starts, keeps the process-wide context
 * and Application object in companion fields, and hands out lazily built singletons (AWS
 * configuration, database context, Pinpoint, object cache, subscription handler) through the
 * companion. onCreate stores sContext and sInstance before anything else, because the context
 * getter and every lazy value built from it throw IllegalStateException until then. Activity
 * lifecycle events reach the app because it registers itself, and each override forwards them to
 * one LifecycleCallbacks object; that object also holds the actions added in onCreate and answers
 * the logged-in, foreground and current-activity questions. Error reports go through
 * logErrorWithTag to Crashlytics, and many companion members are aliases that end in the same few
 * getters.
 */
package com.garbenor.migraineapp.controller

import android.app.Activity
import android.app.ForegroundServiceStartNotAllowedException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garbenor.android.common.dao.TransactionManagerFactory
import com.garbenor.android.common.dao.TransactionManagerProvider
import com.garbenor.android.common.dao.NotPersistedException
import com.garbenor.javax.ws.rs.UnprocessableEntityException
import com.garbenor.migraineapp.braze.BrazeEvents
import com.garbenor.migraineapp.braze.brazeInit
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.constants.Constants.PinpointSessionEventType
import com.garbenor.migraineapp.dao.DatabaseHelper
import com.garbenor.migraineapp.dao.MigraineAppDAOFactory
import com.garbenor.migraineapp.dao.MigraineAppDatabaseHelperProvider
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory
import com.garbenor.migraineapp.notifications.MigraineFreePeriodNotifier
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.GDPRConsentHelper
import com.garbenor.migraineapp.util.RemoteConfigHelper
import com.garbenor.migraineapp.util.StartupHelper
import com.garbenor.migraineapp.util.SyncHelper
import com.garbenor.migraineapp.util.shortcuts.ShortcutHelper
import com.garbenor.migraineapp.util.token.AppTokenRefreshStarter
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.inapppurchase.SubscriptionHandler
import com.garbenor.service.migraine.Messages
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sleep.SleepDetectionSensorsService
import com.garbenor.service.sync.SyncManager
import com.rollbar.RollbarReactNative
import io.branch.referral.Branch
import device.DeviceIdProvider
import intents.IntentHandlerRegistry
import helpers.AnalyticsHelper
import broadcast.BroadcastManagers
import services.common.LoginRequirement
import services.common.SummarizableException
import services.migraine.Patient
import services.sleep.SleepHabit
import utils.JsonUtils
import sync.SyncCallback
import handlers.AppManageHandler
import handlers.MigraineManageHandler
import cache.CacheConfig
import cache.CacheManager
import initializer.ApplicationInitializer
import java.io.File
import analytics.Analytics
import logging.Logger

/**
 * Implements AppCallbacks, which is Application.ActivityLifecycleCallbacks, so onCreate can pass
 * the app itself to registerActivityLifecycleCallbacks; ReactApplication requires the
 * reactNativeHost property.
 */
class MainApplication : MultiDexApplication(), AppCallbacks, ReactApplication {
    /**
     * The single receiver of every forwarded activity event and the store of the created and
     * resumed actions added in onCreate.
     */
    private val lifecycleCallbacks: LifecycleCallbacks = LifecycleCallbacks()

    /**
     * Built on the first getShortcutHelper call; below API 25 (N_MR1) the value is null, which is
     * why every caller uses a safe call.
     */
    private val shortcutHelper = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ShortcutHelper(this) else null
    }

    /**
     * Created while the object is constructed, before onCreate runs; onCreate later uses it to
     * build the React context in the background.
     */
    override val reactNativeHost: ReactNativeHost = ReactNativeHostProvider.create(this)

    private fun getShortcutHelper(): ShortcutHelper? {
        return shortcutHelper.value
    }

    private val tokenRefreshStarter = lazy { AppTokenRefreshStarter() }

    private fun getTokenRefreshStarter(): AppTokenRefreshStarter {
        return tokenRefreshStarter.value
    }

    /**
     * The order matters in places: Firebase must be initialized before
     * FirebaseCrashlytics.getInstance and FirebaseAnalytics.getInstance are called, and
     * AnalyticsHelper.configure reads pinpointManager, which builds the Pinpoint manager at that
     * point.
     */
    private fun initializeLibraries() {
        SoLoader.init(this, false)
        ApplicationInitializer.initialize(this)
        LibraryInitializer.initNetwork(this)
        FirebaseApp.initializeApp(this);
        // userId is read from the settings repository at this moment; a later login does not
        // change the id set here.
        FirebaseCrashlytics.getInstance().setUserId(MainApplication.userId)
        LibraryInitializer.initStorage(this)
        brazeInit(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                if (event === Lifecycle.Event.ON_DESTROY) {
                    try {
                        // A failing dispose is printed and swallowed so the observer never throws
                        // out of a lifecycle dispatch.
                        BrazeManager.instance.dispose()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })

        LibraryInitializer.initAnalytics(this)
        Branch.getAutoInstance(this)
        LibraryInitializer.initPush(this)
        LibraryInitializer.initSession(this)
        RollbarReactNative.init(
            this,
            Messages.getString("Rollbar.apiKey"),
            Messages.getString("Rollbar.environment")
        )
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserId(MainApplication.userId)
        // The id is passed as a lambda, so AnalyticsHelper reads userId fresh on each use instead
        // of keeping the startup value; pinpointManager may be null if building it failed.
        AnalyticsHelper.configure(pinpointManager, firebaseAnalytics) { MainApplication.userId }
        // Remote config is initialized, fetched and activated here, and activated again on every
        // logged-in resume below.
        RemoteConfigHelper.initRemoteConfig()
        RemoteConfigHelper.fetch()
        RemoteConfigHelper.activate()
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the React context is created later in onCreate, so that context is built with
        // turbo modules off.
        ReactFeatureFlags.useTurboModules = false
        // Must come first: initializeLibraries and the companion's lazy values read context or
        // getInstance, which throw while these fields are null.
        sContext = applicationContext
        sInstance = this

        Handler(Looper.getMainLooper())

        initializeLibraries()
        // Each handler is registered under its own intent action string.
        IntentHandlerRegistry.register(AppManageHandler(), "com.garbenor.intent.APP_MANAGE")
        IntentHandlerRegistry.register(MigraineManageHandler(), "com.garbenor.intent.MIGRAINE_MANAGE")

        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val migraineNotificationChannelManager =
                MigraineNotificationChannelManager(this)
            migraineNotificationChannelManager.createNotificationChannels()
        }

        MigraineFreePeriodNotifier.scheduleNotification(this)
        // From here on every activity's lifecycle events arrive at the onActivity* overrides
        // below.
        registerActivityLifecycleCallbacks(this)

        SyncManager.start(this)

        StartupHelper.start(this, null)

        // The billing client is started once at startup and again on each logged-in resume.
        purchaseHandler.startBillingClient(this)

        // A failure to build the React context is printed and startup carries on.
        try {
            reactNativeHost.reactInstanceManager.createReactContextInBackground()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reading the lazy value creates the AppTokenRefreshStarter now instead of on first use;
        // the returned object is not kept.
        getTokenRefreshStarter()

        // Runs on every activity creation; on devices below API 25 getShortcutHelper gives null
        // and nothing happens.
        addActivityCreatedAction { getShortcutHelper()?.reloadShortcuts() }
        val context = this
        // Runs on every activity resume. Only when logged in with no login requirement does it
        // sync, update Braze, cancel the signup reminder, refresh billing and premium status and
        // activate remote config; any logged-in resume reloads shortcuts; every resume, logged in
        // or not, may schedule the signup reminder.
        addActivityResumedAction { activity: Activity ->
            val migraineService = MigraineServiceFactory.migraineService
            if (LifecycleCallbacks.isLoggedIn()) {
                if (migraineService.currentLoginRequirement() == LoginRequirement.NONE) {
                    // On success the local refresh.sync broadcast lets listening screens reload,
                    // then the consent screen may open over the resumed activity; a failed sync is
                    // ignored.
                    val syncCallback: SyncCallback = object : SyncCallback {
                        override fun onSuccess() {
                            val intent =
                                Intent("com.garbenor.migraineapp.refresh.sync")
                            BroadcastManagers.getLocalBroadcastManager()
                                .sendBroadcast(activity, intent)
                            GDPRConsentHelper.launchConsentScreenIfNeeded(activity)
                        }
                        override fun onFailure() {}
                    }
                    SyncHelper.performSyncData(activity, true, false, syncCallback)
                    BrazeEvents.syncUser()
                    migraineService.cancelSignupReminderIfScheduled()
                    // context was captured from this as the Application, so the billing client
                    // gets the application rather than the resumed activity.
                    val subscriptionHandler = purchaseHandler
                    subscriptionHandler.startBillingClient(context)
                    subscriptionHandler.refreshPremiumMembershipStatus()
                    RemoteConfigHelper.activate()
                }
                getShortcutHelper()?.reloadShortcuts()
            }
            migraineService.scheduleSignupReminderIfNeeded()
        }
    }

    /**
     * The action is handed to lifecycleCallbacks, which receives the activity-created events
     * forwarded by onActivityCreated.
     */
    fun addActivityCreatedAction(action: (activity: Activity) -> Unit) {
        lifecycleCallbacks.addActivityCreatedAction(action)
    }

    fun addActivityResumedAction(action: (activity: Activity) -> Unit) {
        lifecycleCallbacks.addActivityResumedAction(action)
    }

    /**
     * Each override does nothing but forward the event to lifecycleCallbacks.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        lifecycleCallbacks.onActivityCreated(activity, bundle)
    }

    override fun onActivityDestroyed(activity: Activity) {
        lifecycleCallbacks.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        lifecycleCallbacks.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleCallbacks.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        lifecycleCallbacks.onActivitySaveInstanceState(activity, bundle)
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleCallbacks.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleCallbacks.onActivityStopped(activity)
    }

    companion object {
        @JvmField
        val TAG: String = MainApplication::class.java.name

        /**
         * Built from context on first read, so reading awsConfiguration before onCreate throws.
         */
        private val awsConfig = lazy {
            AWSConfiguration(context)
        }

        val awsConfiguration: AWSConfiguration
            get() = awsConfig.value

        /**
         * Null until onCreate stores the application context.
         */
        private var sContext: Context? = null

        @JvmStatic
        val staticContext: Context?
            get() = sContext

        /**
         * staticContext gives null before onCreate; this getter throws IllegalStateException
         * instead, so callers can treat the result as non-null.
         */
        @JvmStatic
        val context: Context
            @Throws(IllegalStateException::class)
            get() = staticContext
                ?: throw IllegalStateException("sContext is not initialized!")

        private val dbHelperFactory = lazy {
            MigraineAppDatabaseHelperProvider()
        }

        @JvmStatic
        val databaseContext: TransactionManagerProvider
            get() = sDatabaseContext.value

        /**
         * Combines the database helper provider with the read-write and read-only DAO factory
         * classes; built once on first read of databaseContext.
         */
        private val sDatabaseContext = lazy {
            TransactionManagerFactory(
                context,
                databaseHelperFactory,
                MigraineAppDAOFactory::class.java,
                MigraineAppReadOnlyDAOFactory::class.java
            )
        }

        val databaseHelperFactory: MigraineAppDatabaseHelperProvider
            get() = dbHelperFactory.value

        /**
         * Asks the provider for a helper on each read and casts it; a helper of another type would
         * throw ClassCastException here.
         */
        @JvmStatic
        val databaseHelper: DatabaseHelper
            get() = databaseHelperFactory.getDatabaseHelper(context) as DatabaseHelper

        /**
         * If building the manager throws, the error goes to Crashlytics and null is returned; Lazy
         * caches that null, so later reads return null without retrying.
         */
        private val sPinpointManager: Lazy<PinpointManager?> = lazy {
            try {
                // Initializes PinpointManager
                val pinpointConfig = PinpointConfiguration(
                    context, AWSMobileClient.getInstance(),
                    awsConfiguration
                )
                return@lazy PinpointManager(pinpointConfig)
            } catch (e: Exception) {
                logErrorWithTag(logTag, e)
                logTag + "Unable to initialize PinpointManager. " + e.message
            }
            null
        }

        val pinpointManager: PinpointManager?
            get() = sPinpointManager.value

        /**
         * The disk cache lives in a subfolder of the app's cache directory; if CacheManager.create
         * throws, the error is logged and null is cached for good, so cacheManager stays null for
         * the process.
         */
        private val sCacheManager = lazy {
            val disCache =
                File(context.cacheDir.path + File.separator + "com.iainconnor.objectcache")
            try {
                CacheManager.create(
                    CacheConfig(
                        disCache,
                        1713859661,
                        10 * 1024
                    )
                )
            } catch (e: Exception) {
                logErrorWithTag(logTag, e)
                null
            }
        }

        val cacheManager: CacheManager?
            get() = sCacheManager.value

        /**
         * Taken from SubscriptionHandlerProvider on first read and reused after that.
         */
        private val subscriptionHandler = lazy {
            SubscriptionHandlerProvider.subscriptionHandler
        }

        val purchaseHandler: SubscriptionHandler get() = subscriptionHandler.value

        /**
         * Every exception is caught and sent to Crashlytics, so a failed start never reaches the
         * posted runnable or its caller.
         */
        private fun startForegroundServiceSafely(intent: Intent) {
            try {
                ContextCompat.startForegroundService(context, intent);
            } catch (e: Exception) {
                logTag + "Unable to start foreground service " + e.message;
                logErrorWithTag(logTag, e)

                // From API 31 (S) a start from the background throws
                // ForegroundServiceStartNotAllowedException; only that case writes the flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    e is ForegroundServiceStartNotAllowedException
                ) { // App in background
                    // Remember that sleep detection could not be started from the background
                    val pref = PreferenceManager.getDefaultSharedPreferences(context)
                    // The scope function apply returns the editor after putBoolean, and the
                    // trailing apply() is SharedPreferences.Editor.apply, which writes the change
                    // asynchronously.
                    pref.edit().apply {
                        putBoolean(
                            "sleep_detection_unable_to_start_from_background",
                            true
                        )
                    }
                        .apply()
                }
            }
        }

        /**
         * The profile and sleep habit travel as intent extras; because the start is posted, this
         * returns before the service starts and a start failure is never seen by the caller.
         */
        fun startSleepDetection(userProfile: Patient, sleepHabbit: SleepHabit) {
            val intent = Intent(context, SleepDetectionSensorsService::class.java)
                .putExtra("USER_PROFILE", userProfile)
                .putExtra("SLEEP_HABIT", sleepHabbit)

            // Ensure startForegroundService is called on the main thread
            Handler(Looper.getMainLooper()).post { startForegroundServiceSafely(intent) }
        }

        /**
         * Stops by a local broadcast rather than stopService, so only a receiver registered for
         * this action on the local broadcast manager acts on it.
         */
        fun stopSleepDetection() {
            BroadcastManagers.getLocalBroadcastManager().sendBroadcast(context, Intent("com.garbenor.migraineapp.sleep.STOP_SLEEP_SENSOR_SERVICE_INTENT"))
        }

        /**
         * Does nothing when pinpointManager is null. Otherwise it registers the push token only
         * when it is not blank, sets the user_id global attribute each time, applies the session
         * change matching the event type (other types change no session) and submits queued
         * events; any exception is printed and swallowed.
         */
        @JvmStatic
        fun sendPinpointSessionEvent(
            sessionEvent: PinpointSessionEventType
        ) {
            pinpointManager?.let {
                try {
                    val gcmToken = MigraineServiceFactory.migraineService.gcmToken()
                    if (gcmToken.isNotBlank()) {
                        it.notificationClient.registerDeviceToken(gcmToken)
                    }
                    it.analyticsClient.addGlobalAttribute("user_id", this.userId)

                    when (sessionEvent) {
                        PinpointSessionEventType.START -> it.sessionClient.startSession()
                        PinpointSessionEventType.STOP -> it.sessionClient.stopSession()
                        PinpointSessionEventType.RESUME -> it.sessionClient.resumeSession()
                        PinpointSessionEventType.PAUSE -> it.sessionClient.pauseSession()
                        else -> {
                            // Do nothing
                        }
                    }

                    it.analyticsClient.submitEvents()
                } catch (e: Exception ){
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun getAppVersionName(): String {
            // versionName can be null, and that case gives an empty string.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }

        @JvmStatic
        fun getAppVersionCode(): Int {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }


        val trackingKey: String
            get() = DeviceIdProvider.getTrackingKey()

        /**
         * The id comes from the stored patientId with -1 as the default: a missing id gives
         * "USER_ANONYMOUS" and a patientId of 42 gives "USER_42".
         */
        val userId: String
            get() {
                val patientId: Long = SettingsRepositoryFactory.instance.getLong("patientId", -1L)
                if (patientId == -1L) {
                    return "USER_ANONYMOUS"
                }
                return "USER_" + patientId
            }

        @JvmStatic
        val isLoggedOut: Boolean get() = !LifecycleCallbacks.isLoggedIn()

        @JvmStatic
        fun trackEvent(
            category: String?,
            action: String?,
            label: String?,
            screen: String?,
            value: Long,
            attributes: Map<String, String>
        ) {
            // AnalyticsTracker.track takes the arguments in a different order than this method:
            // category, screen, label, action, then value, the device tracking key and attributes.
            AnalyticsTracker.track(category, screen, label, action, value, this.trackingKey, attributes)
        }

        @JvmStatic
        val currentActivity: Activity?
            get() = LifecycleCallbacks.currentActivity()

        val logTag: String
            get() = TAG

        /**
         * The tag is the context's class simple name, for example "MainActivity", or "[No
         * activity]" when context is null.
         */
        @JvmStatic
        fun logError(context: Context?, throwable: Throwable) {
            val simpleName = context?.javaClass?.simpleName
            logErrorWithTag(simpleName ?: "[No activity]", throwable)
        }

        /**
         * Sets the user id, records the throwable, then sets ErrorSummary from the first case that
         * fits: JSON of causeSummary for a SummarizableException, JSON of invalidData for a
         * NotPersistedException, otherwise the message if there is one; exceptions raised while
         * reporting are swallowed.
         */
        @JvmStatic
        fun logErrorWithTag(tag: String, throwable: Throwable) {
            val instance = FirebaseCrashlytics.getInstance()
            instance.setUserId(userId)
            try {
                instance.recordException(throwable)
                if (throwable is SummarizableException) {
                    instance.setCustomKey(
                        "ErrorSummary",
                        JsonUtils.toJson(throwable.causeSummary)
                    )
                } else if (throwable is NotPersistedException) {
                    instance.setCustomKey(
                        "ErrorSummary",
                        JsonUtils.toJson(throwable.invalidData)
                    )
                } else if (throwable.message != null) {
                    instance.setCustomKey(
                        "ErrorSummary",
                        throwable.message ?: "Unknown"
                    )
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Does not record the throwable; it only sets ErrorSummary, and only for an
         * UnprocessableEntityException whose cause has a non-null message.
         */
        @JvmStatic
        fun logUnprocessableEntityError(tag: String, throwable: Throwable) {
            val instance = FirebaseCrashlytics.getInstance()
            instance.setUserId(this.userId)
            try {
                if (throwable is UnprocessableEntityException && throwable.cause != null && throwable.cause!!.message != null) {
                    instance.setCustomKey("ErrorSummary", throwable.cause!!.message!!)
                }
            } catch (ignore: Exception) {
            }
        }

        @JvmStatic
        fun logMessage(message: String?) {
            AnalyticsHelper.log(message)
        }

        /**
         * Set in onCreate; getInstance throws while it is null.
         */
        private var sInstance: MainApplication? = null

        /** The Application object; throws before onCreate has run. */
        @JvmStatic
        fun getInstance(): MainApplication = sInstance
            ?: throw IllegalStateException("MainApplication is not created yet!")

        /**
         * The JVM getter is renamed to instanceOf because its default name, getInstance, would
         * clash with the getInstance function above.
         */
        @get:JvmName("instanceOf")
        val instance: MainApplication
            get() = getInstance()

        @JvmStatic
        fun getApplication(): MainApplication = getInstance()

        /**
         * Renamed on the JVM because getContext would clash with the getter of the context
         * property.
         */
        @JvmName("contextOf")
        fun getContext(): Context = context

        @JvmStatic
        fun getAppContext(): Context = context

        @JvmStatic
        fun appContext(): Context = context

        @JvmStatic
        fun requireStaticContext(): Context = context

        @JvmStatic
        fun get(): Context = context

        /**
         * Throws before onCreate, like context.
         */
        fun applicationContext(): Context = context

        /**
         * Unlike applicationContext(), gives null before onCreate instead of throwing.
         */
        fun getApplicationContext(): Context? = staticContext

        @JvmStatic
        fun getMainContext(): Context? = staticContext

        /** The resumed activity if there is one, else the application context. */
        @JvmStatic
        val currentContext: Context?
            get() = currentActivity ?: staticContext

        /**
         * These aliases return the same value as the currentContext and currentActivity
         * properties.
         */
        fun currentContext(): Context? = currentContext

        @JvmName("currentContextOf")
        fun getCurrentContext(): Context? = currentContext

        fun currentActivity(): Activity? = currentActivity

        @JvmName("currentActivityOf")
        fun getCurrentActivity(): Activity? = currentActivity

        @JvmStatic
        fun getLastActivity(): Activity? = currentActivity

        @JvmStatic
        fun getForegroundActivity(): Activity? = currentActivity

        @JvmStatic
        fun isInForeground(): Boolean = LifecycleCallbacks.isInForeground()

        @JvmStatic
        fun isAppInForeground(): Boolean = isInForeground()

        /**
         * Widens the Int versionCode to Long; appVersion and appVersionOf return the same number.
         */
        @JvmStatic
        fun getAppVersion(): Long = getAppVersionCode().toLong()

        @JvmStatic
        fun appVersion(): Long = getAppVersion()

        @get:JvmName("appVersionOf")
        val appVersion: Long
            get() = getAppVersion()

        @JvmStatic
        fun getVersionName(): String = getAppVersionName()

        @JvmStatic
        fun getVersionCode(): Int = getAppVersionCode()

        /**
         * Returns the app's versionCode, the same value as getAppVersionCode.
         */
        fun databaseVersion(): Int = getAppVersionCode()

        @JvmStatic
        fun getAppName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

        @JvmStatic
        fun getRequiredUserId(): String = userId

        /**
         * Declared suspend but only reads the userId property, so it never suspends.
         */
        suspend fun getUserId(): String = userId

        @JvmStatic
        fun currentPatient(): String = userId

        val errorHandler: ErrorHandler
            get() = ErrorHandler

        @JvmName("awsConfigurationOf")
        fun getAWSConfiguration(): AWSConfiguration = awsConfiguration

        @JvmName("pinpointManagerOf")
        fun getPinpointManager(): PinpointManager? = pinpointManager

        @JvmName("databaseHelperOf")
        fun getDatabaseHelper(): DatabaseHelper = databaseHelper

        @JvmStatic
        fun databaseManager(): DatabaseHelper = databaseHelper

        @JvmStatic
        fun getTransactionManagerProvider(): TransactionManagerProvider = databaseContext

        @JvmStatic
        fun getDaoContext(): TransactionManagerProvider = databaseContext

        @JvmStatic
        fun getLocalDao(): TransactionManagerProvider = databaseContext

        @JvmStatic
        fun getDatabaseContextLazy(): Lazy<TransactionManagerProvider> = sDatabaseContext

        val logger: Logger
            get() = Logger.instance

        /**
         * A null tag falls back to TAG before the error is reported.
         */
        @JvmStatic
        fun logError(tag: String?, throwable: Throwable) = logErrorWithTag(tag ?: TAG, throwable)

        @JvmStatic
        fun logException(tag: String?, throwable: Throwable) = logErrorWithTag(tag ?: TAG, throwable)

        @JvmStatic
        fun logException(context: Context?, throwable: Throwable) = logError(context, throwable)

        @JvmStatic
        fun logTaggedException(tag: String?, throwable: Throwable) = logException(tag, throwable)

        @JvmStatic
        fun reportException(tag: String?, throwable: Throwable) = logException(tag, throwable)

        @JvmStatic
        fun reportException(context: Context?, throwable: Throwable) = logError(context, throwable)

        @JvmStatic
        fun reportExceptionToCrashlytics(tag: String?, throwable: Throwable) = logException(tag, throwable)

        @JvmStatic
        fun reportError(context: Context?, throwable: Throwable) = logError(context, throwable)

        @JvmStatic
        fun recordError(tag: String?, throwable: Throwable) = logException(tag, throwable)

        /** A warning is written to the log only; it is not reported. */
        @JvmStatic
        fun logWarning(tag: String?, throwable: Throwable) {
            // Logged with the throwable only, with no message text, and not sent to Crashlytics.
            Log.w(tag ?: TAG, throwable)
        }

        @JvmStatic
        fun w(tag: String?, throwable: Throwable) = logWarning(tag, throwable)

        /**
         * The context's class simple name is used as both category and screen, with no label,
         * value 0 and no attributes.
         */
        @JvmStatic
        fun trackEvent(context: Context, action: String?) {
            val screen = context.javaClass.simpleName
            trackEvent(screen, action, null, screen, 0L, emptyMap())
        }

        /**
         * Only reorders the arguments into trackEvent's parameter order.
         */
        @JvmStatic
        fun logEvent(
            screen: String?,
            label: String?,
            category: String?,
            action: String?,
            value: Long,
            attributes: Map<String, String>
        ) = trackEvent(category, action, label, screen, value, attributes)

        @JvmStatic
        fun trackScreen(screenName: String?) = Analytics.sendScreenToAnalytics(screenName)

        /**
         * Joins screen and phase with " - ", so "Diary" and "start" give "Diary - start".
         */
        @JvmStatic
        fun getTrackingEventCategory(screen: String, phase: String): String = "$screen - $phase"

    }
}

/** The application as a context, for callers that hold MainApplication.instance. */
fun MainApplication.getContext(): Context = this
