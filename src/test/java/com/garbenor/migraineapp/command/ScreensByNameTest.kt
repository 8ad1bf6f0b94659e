/*
 * Four tests on navigation. The first checks that the main button of an ongoing migraine opens its
 * summary. The second checks that the React navigation module's deep links open the settings
 * activity or a main-screen tab. The third passes an outside VIEW link through the launcher to the
 * diary tab, and the fourth checks that every module of the app's React package is reachable from
 * the running React context. Started intents are read from an activity's or the application's
 * shadow queue through nextStarted, and started resolves implicit intents through the package
 * manager.
 */
package com.garbenor.migraineapp.command

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.reactnative.HLReactPackage
import com.garbenor.migraineapp.reactnative.navigation.RNNavigationHandler
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * Screens opened by name, and links from outside, land on the screen the code means, and the
 * program's React context holds the native modules of the app's package.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ScreensByNameTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the current context of the app's React instance manager; the non-null assertion throws
     * if none has been built.
     */
    private val reactContext: ReactContext
        get() = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!

    /** The activity the package manager resolves a started intent to, as Android would. */
    private fun started(intent: Intent?): String? =
        intent?.component?.className ?: intent?.let { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name }

    /**
     * Takes the next intent the activity started, falling back to the application's queue when
     * there is no activity or its queue is empty. Each call consumes one intent.
     */
    private fun nextStarted(activity: Activity? = null): Intent? =
        activity?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity

    @Test
    fun mainButtonOpensTheSummaryOfTheOngoingMigraine() {
        AppBackend.signUpAndLogIn("ongoing-${System.nanoTime()}@example.org", "secret1")
        // Started an hour ago, with the end time cleared after construction, so the 0L end passed
        // in never stands.
        val ongoing = AppBackend.migraine(System.currentTimeMillis() - 3_600_000L, 0L).apply { setEndTime(null) }
        // This client id is what the summary screen must receive as MIGRAINE_EVENT_ID.
        val clientId = AppBackend.service.recordMigraineEvent(ongoing).entity.clientId

        // The ongoing button's animation restarts itself: frames run only when the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        // Runs the work the activity posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle()
        // Discards every intent already queued, so the search below can only find what the tap
        // starts.
        while (nextStarted(activity) != null) { /* screens the main screen opened by itself */ }
        Views.tap(activity.findViewById(R.id.menu_button))

        var summary: Intent? = null
        assertTrue(AppBackend.await {
            summary = generateSequence { nextStarted(activity) }
                .firstOrNull { started(it) == RNMigraineSummaryActivity::class.java.name }
            summary != null
        })
        assertEquals(clientId, summary!!.getStringExtra("MIGRAINE_EVENT_ID"))
    }

    @Test
    fun deepLinkOpensAnActivityOrATabOfTheMainScreen() {
        val navigation = reactContext.getNativeModule(RNNavigationHandler::class.java)!!
        // Both promise callbacks do nothing; the test checks what was started, not what the
        // promise receives.
        val promise = PromiseImpl({}, {})

        navigation.triggerAction("garbenor://migraineapp?screen=SettingsScreen", promise)
        // The settings link is expected to start its activity without idling the looper.
        assertEquals(SettingsActivity::class.java.name, started(nextStarted()))

        navigation.triggerAction("garbenor://migraineapp?screen=CalendarScreen", promise)
        // The calendar link is expected to start only after the main looper runs, so the looper is
        // idled before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()
        val main = nextStarted()
        assertEquals(MainScreenActivity::class.java.name, started(main))
        // A tab is reached by starting the main screen with the screen name as an extra.
        assertEquals("CalendarScreen", main!!.getStringExtra("screen"))
    }

    @Test
    fun aLinkFromOutsideOpensTheDiaryItNames() {
        AppBackend.signUpAndLogIn("link-${System.nanoTime()}@example.org", "secret1")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("garbenor://migraineapp?screen=EventsTab"))
        // The launcher receives the link as its starting intent, as it would from outside the app.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, link).setup().get()

        var diary: Intent? = null
        assertTrue(AppBackend.await {
            diary = generateSequence { nextStarted(launcher) }
                .firstOrNull { started(it) == MainScreenActivity::class.java.name && it.getStringExtra("screen") == "EventsTab" }
            diary != null
        })
        // Built from that very intent so the main screen sees the extra. After idling, the
        // migraine tab must be the selected item.
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, diary).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.migraineTab, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun theProgramsReactContextHoldsEachModuleOfItsPackage() {
        // This fresh ReactApplicationContext is used only to have the package list its modules.
        // The check runs against the context the app itself runs.
        val modules = HLReactPackage.getInstance().createNativeModules(ReactApplicationContext(app)).map { it as NativeModule }
        // 25 distinct names; the count changes if a module is added or dropped, or if two modules
        // share a name.
        assertEquals(25, modules.map { it.name }.toSet().size)
        for (module in modules) {
            // The class name is the failure message, so a failure names the module the running
            // context lacks.
            assertNotNull(module.javaClass.name, reactContext.getNativeModule(module.javaClass))
        }
    }
}
