package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.garbenor.service.sync.SyncManager
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
import host.JsCall.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * What the home screen asks the program's modules for a logged-in user: the user's state
 * (NativeUserHandler), the sync state (NativeSyncModule) and the unread notifications
 * (NativeNotificationHandler).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeScreenModulesTest {
    @get:Rule
    val session = AppBackend.Session()

    private val react: ReactContext
        get() = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!

    @Test
    fun theUsersOngoingMigraineIsReportedAndMarkedShareable() {
        AppBackend.signUpAndLogIn("user-${System.nanoTime()}@example.org", "secret1")
        val ongoing = AppBackend.migraine(System.currentTimeMillis() - 3_600_000L, 0L).apply { setEndTime(null) }
        val clientId = AppBackend.service.recordMigraineEvent(ongoing).entity.clientId
        val user = react.getNativeModule(NativeUserHandler::class.java)!!

        val state = answer { user.getUserCurrentState(it) } as ReadableMap
        assertTrue(state.getBoolean("isMigraineOngoing"))
        assertTrue(state.getDouble("durationInSeconds") >= 3_600.0)
        assertEquals(AppBackend.service.userProfile.clientId, state.getString("clientId"))

        assertEquals("", answer { user.updateLastMigraineShareableStatus(true, it) })
        assertEquals(true, AppBackend.service.getMigraineByClientId(clientId).shareable)
    }

    @Test
    fun theHomeScreenFollowsASyncToItsEnd() {
        AppBackend.signUpAndLogIn("sync-${System.nanoTime()}@example.org", "secret1")
        ShadowChoreographer.setPaused(true)
        Robolectric.buildActivity(MainScreenActivity::class.java).setup()
        val sync = react.getNativeModule(RNSyncModule::class.java)!!

        // The home screen's React component is told each state of the sync; JS asks for the last.
        val states = { react.emittedEvents.filter { (it[0] as String).endsWith(".syncStateChanged") }.map { it[1] } }
        assertTrue(AppBackend.await(60_000L) { answer { sync.getCurrentSyncState(it) } == "IDLE" })
        val before = states().size
        SyncManager.instance.startSync()
        assertTrue(AppBackend.await(60_000L) { states().drop(before).let { "PRE_SYNC" in it && it.last() == "IDLE" } })
        assertEquals("IDLE", answer { sync.getCurrentSyncState(it) })
    }

    @Test
    fun unreadNotificationsOnTheServerAreCounted() {
        val userId = AppBackend.signUpAndLogIn("badges-${System.nanoTime()}@example.org", "secret1")
        val notifications = react.getNativeModule(NativeNotificationHandler::class.java)!!
        assertEquals(0.0, answer { notifications.getNewNotificationStatus(it) })

        session.backend!!.sendNotification(userId, "BASIC", "Welcome", "Hello")
        session.backend!!.sendNotification(userId, "BASIC", "Reminder", "Record your day")
        assertEquals(2.0, answer { notifications.getNewNotificationStatus(it) })
        assertEquals(true, answer { notifications.isNotificationStatePeriodically(it) })
    }
}
