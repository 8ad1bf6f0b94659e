/*
 * Drives the notification inbox against a live backend session: two notifications go to a newly
 * signed-up user, then the screen is built and told the network is up. The test waits for the
 * list, taps its first row and finally the mark-all control. After each step it reads the unread
 * count through the shared service, expecting 2, then 1, then 0. Each step therefore has to reach
 * the server before the next one starts.
 */
package com.garbenor.migraineapp.view.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import app.resources.R
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The notification inbox lists what the server sent; a tapped notification, then all, are marked read on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NotificationActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun listsTheInboxAndMarksOneThenAllRead() {
        // The nanoTime suffix gives each run its own address, so sign-up never meets an account
        // left by an earlier run.
        val userId = AppBackend.signUpAndLogIn("inbox-${System.nanoTime()}@example.org", "secret1")
        val backend = session.backend!!
        backend.sendNotification(userId, "BASIC", "Welcome", "Hello")
        backend.sendNotification(userId, "BASIC", "Reminder", "Record your day")
        val service = AppBackend.service
        assertEquals(2L, service.getNotificationCount(true))

        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // the system's word that the network is there, which the inbox waits for to load
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val list = activity.findViewById<ListView>(R.id.lvNotification)
        assertTrue(AppBackend.await { list.adapter.count == 2 })

        // Clicking position 0 with a view made by the list's own adapter goes through its
        // item-click listener, as a touch would.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        assertTrue(AppBackend.await { service.getNotificationCount(true) == 1L })

        val markAll = activity.findViewById<View>(R.id.markReadAll)
        // The mark-all control is only tapped once it is visible.
        assertTrue(AppBackend.await { markAll.visibility == View.VISIBLE })
        Views.tap(markAll)
        assertTrue(AppBackend.await { service.getNotificationCount(true) == 0L })
    }
}
