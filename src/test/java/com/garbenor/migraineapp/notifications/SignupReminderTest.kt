package com.garbenor.migraineapp.notifications

import com.garbenor.migraineapp.auth.AuthRootActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import host.Alarms
import host.AppBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A new user (no account in this process yet) gets the reminder to sign up. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SignupReminderTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun newUsersSignupReminderOpensTheAuthScreen() {
        // Each resumed screen of a user not logged in arms the reminder.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        assertTrue(AppBackend.await { Alarms.alarmFor(SignupReminderNotifierImpl::class.java) != null })
        Alarms.fire(SignupReminderNotifierImpl::class.java)

        val notification = Alarms.awaitNotification(5000002)
        assertNotNull(notification)
        assertEquals(AuthRootActivity::class.java.name, Alarms.target(notification!!.contentIntent))
    }
}
