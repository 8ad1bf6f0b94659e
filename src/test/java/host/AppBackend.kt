package host

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import backend.BackendStandIn
import com.garbenor.android.common.DeviceInfo
import java.util.Date
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import services.migraine.MigraineEvent
import java.net.BindException
import android.content.ContentProvider
import android.content.pm.PackageManager
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import services.migraine.Patient
import services.migraine.parameters.LoginParameters
import services.migraine.rest.client.SafeCallAdapterFactory
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.migraine.MigraineServiceClientImpl
import services.migraine.rest.client.migraine.MigraineServiceRestAPI
import utils.JsonUtils2
import org.junit.Assert.assertTrue
import app.migraine.wizard.MigraineWizardIntents
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNMigraineHandler
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity

/**
 * For tests that run the app (MainApplication under Robolectric) against the backend stand-in on
 * the port of the app's settings: waits that keep the main looper turning, a patient signed up and
 * logged in through the service the app gets from MigraineServiceFactory, and a second device's
 * REST client on the same account.
 */
object AppBackend {
    const val URL = "http://127.0.0.1:8089/"

    /**
     * One test's run against the app: the stand-in started before it ([backend] null when another
     * serves the port), and after it Koin stopped (each test's Application starts it again) and the
     * stand-in stopped.
     */
    class Session : org.junit.rules.ExternalResource() {
        var backend: BackendStandIn? = null

        override fun before() {
            backend = startBackend()
        }

        override fun after() {
            org.koin.core.context.GlobalContext.stopKoin()
            backend?.stop()
        }
    }

    /**
     * The stand-in on the settings' port, started here; null when one started on this machine
     * already serves that port (the tests then use that one).
     */
    fun startBackend(): BackendStandIn? {
        installProviders()
        return try {
            BackendStandIn.start(BackendStandIn.DEFAULT_PORT)
        } catch (alreadyServed: BindException) {
            null
        }
    }

    /**
     * Android creates the content providers of the manifest when the process starts; Robolectric
     * does not. Among them: the Facebook SDK's provider initialises the SDK that LoginManager needs,
     * androidx.startup's runs the libraries' initializers (process lifecycle, WorkManager).
     */
    @JvmStatic
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        // Android names the process after the package when the manifest names no other; WorkManager
        // runs work at once only in that (the default) process.
        if (app.applicationInfo.processName == null) app.applicationInfo.processName = app.packageName
        @Suppress("DEPRECATION")
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        for (provider in providers.orEmpty()) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
        }
    }

    val service: MigraineService
        get() = MigraineServiceFactory.migraineService

    /** Turns the main looper until [done] holds or [timeoutMs] has passed; returns [done]. */
    fun await(timeoutMs: Long = 20_000L, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** [root] and every view under it, depth first. */
    fun views(root: View): Sequence<View> = sequenceOf(root) +
        ((root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** Signs up as PatientCreator does and logs in as EmailLoginStrategy does; returns the patient id. */
    fun signUpAndLogIn(email: String, password: String): Long {
        val patient = Patient(null, null, null, null, null, email, null, null, true, false, true, null, 5, false)
        service.createPatient(null, patient, password, true, null)
        service.login(email, password)
        return service.userId
    }

    /**
     * A finished migraine as the wizard starts one (MigraineWizard.startWizardWithBundle), with a
     * client id: recordMigraineEvent validates before it assigns one, and refuses an event without.
     */
    fun migraine(start: Long, end: Long) = MigraineEvent().apply {
        setDeviceId(DeviceInfo.getDeviceInfoFetcher(RuntimeEnvironment.getApplication()).deviceId)
        setUserId(service.userId)
        setCreationTime(Date())
        setLastModifiedTime(getCreationTime())
        setClientId(UUID.randomUUID().toString())
        setStartTime(Date(start))
        setEndTime(Date(end))
    }

    /** The React summary of migraine [id], opened as its notification opens it, and its NativeMigraineHandler. */
    fun summary(id: String): Pair<RNMigraineSummaryActivity, RNMigraineHandler> {
        val app = RuntimeEnvironment.getApplication()
        val intent = MigraineWizardIntents.createNotificationStartIntent(app)
            .putExtras(MigraineWizardIntents.createStartExtras(id, RNMigraineSummaryActivity.StartSource.OTHER, false))
        val activity = Robolectric.buildActivity(RNMigraineSummaryActivity::class.java, intent).setup().get()
        assertTrue(await { activity.getMigraine() != null })
        val context = ReactApplicationContext(app)
        context.onHostResume(activity)
        return activity to RNMigraineHandler(context)
    }

    /** A REST client that sends [token] (or none) as X-AUTH-TOKEN. */
    fun client(token: () -> String?): MigraineServiceClient {
        val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token()?.let { request.addHeader("X-AUTH-TOKEN", it) }
            chain.proceed(request.build())
        }.build()
        val retrofit = Retrofit.Builder().baseUrl(URL)
            .addCallAdapterFactory(SafeCallAdapterFactory())
            .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
            .client(okHttp)
            .build()
        return MigraineServiceClientImpl(retrofit.create(MigraineServiceRestAPI::class.java))
    }

    /** A second device logged in to the same account, with its own session. */
    fun secondDevice(email: String, password: String): MigraineServiceClient {
        var token: String? = null
        val client = client { token }
        token = client.login(LoginParameters(email, password, "1", "1.0", 1, "device-2")).authenticationToken
        return client
    }

    /**
     * The sync that follows a login (MBPostLoginActionImpl starts it before the home opens),
     * awaited: it brings the patient's order of each kind, which creating a trigger or a
     * medication appends to.
     */
    fun syncAfterLogin() {
        var synced = false
        com.garbenor.service.sync.SyncManager.instance.startSync { synced = true }
        assertTrue("the first sync finishes", await(60_000L) { synced })
    }
}
