/*
 * Walks a full connect flow. A user signs up and logs in, the server config is fetched until the
 * oura_enabled flag is on, and the OuraRepository from DependencyInjection starts out
 * disconnected. The settings screen's health-app row is tapped, the in-app browser intent it
 * starts is captured and its URL loaded directly. A login through RNLoginHandler must then leave
 * the repository connected.
 */
package com.garbenor.service.oura

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.settings.holder.ItemAdapter
import app.settings.items.SettingsHealthAppItem
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNLoginHandler
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import di.DependencyInjection
import host.AppBackend
import host.Views
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Oura: the connection the settings row starts, allowed by the user at Oura, is pulled after the next login. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OuraConnectionTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun connectionAllowedAtOuraIsPulledAfterLogin() {
        val email = "oura-${System.nanoTime()}@example.org"
        AppBackend.signUpAndLogIn(email, "secret1")
        val app = RuntimeEnvironment.getApplication()
        ServerConfigManager.fetchServerConfig(app)
        // The result of await is asserted, so the test stops here if the flag never turns on.
        assertTrue(AppBackend.await { ServerConfigManager.getBoolean("oura_enabled") })
        val oura = DependencyInjection.get(OuraRepository::class.java)
        // Starting disconnected makes the final check show that the login pulled the connection.
        assertFalse(oura.isConnected())

        // The settings row opens Oura's page in the in-app browser, where the user allows the app to read the ring's data.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recycler_list)
        // Recomputes the row's index on each call from the adapter's current list, matched by the
        // section title; it is -1 until the row is there.
        fun at() = (list.adapter as ItemAdapter).currentList.indexOfFirst { (it as? SettingsHealthAppItem)?.titleRes == R.string.oura_section_title }
        assertTrue(AppBackend.await { at() >= 0 })
        // Scrolling makes the list bind a view holder for the row, which is awaited before the
        // tap.
        list.scrollToPosition(at())
        assertTrue(Views.await { list.findViewHolderForAdapterPosition(at()) != null })
        Views.tap(list.findViewHolderForAdapterPosition(at())!!.itemView)
        var browser: Intent? = null
        assertTrue(AppBackend.await {
            // Drains started activities until the browser's intent appears; earlier intents are
            // dropped, and the sequence ends when none is left.
            browser = generateSequence { shadowOf(settings).nextStartedActivity }.firstOrNull { it.component?.className == MBInAppBrowserActivity::class.java.name }
            browser != null
        })
        // The page's URL is loaded directly; the browser activity itself is never launched.
        URL(browser!!.getStringExtra("url")).readText()

        val context = ReactApplicationContext(app)
        // The React context gets the host activity from AppBackend before it is handed to the
        // login handler.
        context.onHostResume(AppBackend.activity())
        val done = AtomicBoolean()
        // Resolve and reject both set done, so the wait ends either way; success is judged by
        // isConnected, awaited for up to 30 seconds.
        RNLoginHandler(context).login(email, "secret1", PromiseImpl({ done.set(true) }, { done.set(true) }))
        assertTrue(AppBackend.await(30_000L) { done.get() && oura.isConnected() })
    }
}
