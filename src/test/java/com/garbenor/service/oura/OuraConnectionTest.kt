package com.garbenor.service.oura

import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNLoginHandler
import com.garbenor.migraineapp.util.ServerConfigManager
import di.DependencyInjection
import host.AppBackend
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        assertTrue(AppBackend.await { ServerConfigManager.getBoolean("oura_enabled") })
        val oura = DependencyInjection.get(OuraRepository::class.java)
        assertFalse(oura.isConnected())

        // The settings row opens this URL, where the user allows the app to read the ring's data.
        val url = runBlocking { oura.activateConnection() }
        URL(url).readText()

        val context = ReactApplicationContext(app)
        context.onHostResume(AppBackend.activity())
        val done = AtomicBoolean()
        RNLoginHandler(context).login(email, "secret1", PromiseImpl({ done.set(true) }, { done.set(true) }))
        assertTrue(AppBackend.await(30_000L) { done.get() && oura.isConnected() })
    }
}
