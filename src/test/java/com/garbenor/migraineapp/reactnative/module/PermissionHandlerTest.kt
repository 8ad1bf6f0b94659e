package com.garbenor.migraineapp.reactnative.module

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
import host.JsCall.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
 * The home screen's permission prompts (NativePermissionHandler) through the main screen, the
 * React host that asks Android for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PermissionHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    /** The user answers the last permission prompt [activity] showed, as Android hands the answer back. */
    private fun answerPrompt(activity: Activity, grant: Boolean): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .last { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        val names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        return names.toList()
    }

    @Test
    fun locationIsAskedForOnTheMainScreenAndNotificationsAreChecked() {
        AppBackend.signUpAndLogIn("permission-${System.nanoTime()}@example.org", "secret1")
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val react = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        assertSame(main, react.currentActivity)
        val permissions = react.getNativeModule(NativePermissionHandler::class.java)!!

        // The main screen asks for notifications when it starts; the user declines.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), answerPrompt(main, grant = false))
        assertEquals("blocked", answer { permissions.checkPermission("NOTIFICATION", it) })
        assertEquals("No such permission!", (answer { permissions.checkPermission("CAMERA", it) } as ReadableMap).getString("error"))

        assertEquals("blocked", answer { permissions.checkPermission("LOCATION", it) })
        assertEquals("granted", answer { promise ->
            permissions.requestPermission("LOCATION", null, promise)
            assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), answerPrompt(main, grant = true))
        })
    }
}
