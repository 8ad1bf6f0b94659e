/*
 * Calls RNSignupHandler and RNLoginHandler the way the React screens do. Each result goes through
 * outcome, which turns a promise into a string: the resolved map's "error" value, or "rejected"
 * plus the first argument of a rejection. The test signs up a new address, logs in with it, and
 * expects a wrong password to resolve with the invalid-credentials key.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import host.AppBackend
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Sign-up and e-mail login through the calls the React Native screens make (NativeSignupHandler,
 * NativeLoginHandler), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AuthHandlersTest {
    @get:Rule
    val session = AppBackend.Session()

    /** Calls [call] with a promise and returns the "error" key it resolves with ("" is success). */
    private fun outcome(call: (PromiseImpl) -> Unit): String? {
        val result = AtomicReference<String>()
        // A rejection is recorded with the "rejected " prefix, so it can never be mistaken for the
        // empty success value.
        call(PromiseImpl({ args -> result.set((args[0] as ReadableMap).getString("error")) },
            { args -> result.set("rejected ${args.getOrNull(0)}") }))
        // If nothing arrives within 30 s, result stays null and the caller's assertEquals reports
        // null.
        AppBackend.await(30_000L) { result.get() != null }
        return result.get()
    }

    @Test
    fun newPatientSignsUpLogsInAndAWrongPasswordIsRefused() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // The context is resumed with a host activity before any handler runs.
        context.onHostResume(AppBackend.activity())
        val email = "signup-${System.nanoTime()}@example.org"

        assertEquals("", outcome { RNSignupHandler(context).signup(email, "secret1", it) })
        // A positive user id shows signup left the service holding the new account.
        assertTrue(AppBackend.service.userId > 0)

        assertEquals("", outcome { RNLoginHandler(context).login(email, "secret1", it) })
        // The logged-in profile carries the e-mail just signed up.
        assertEquals(email, AppBackend.service.userProfile.email)

        assertEquals("login_with_invalid_credentials_error",
            outcome { RNLoginHandler(context).login(email, "wrong1", it) })
    }
}
