package com.garbenor.migraineapp.view.activity

import android.net.Uri
import android.webkit.WebView
import app.webview.WebViewPreferences
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.WebViewBridge
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.google.gson.Gson
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The in-app browser opened as the app opens a web link, and the page's Native.invokeAction calls
 * answered through the bridge receivers with javascript callbacks into the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InAppBrowserBridgeTest {
    @get:Rule
    val session = AppBackend.Session()

    private var calls = 0

    /**
     * The page calls Native.invokeAction(action, json) with callbacks ok<n>/fail<n>; returns the
     * script the app then runs in the page.
     */
    private fun invoke(browser: MBInAppBrowserActivity, action: String, data: Map<String, Any>): String {
        val page = shadowOf(browser.findViewById<WebView>(com.garbenor.android.common.R.id.content))
        val n = ++calls
        val native = page.getJavascriptInterface("Native") as WebViewBridge
        native.invokeAction(action, Gson().toJson(mapOf("SUCCESS_CALLBACK" to "ok$n",
            "ERROR_CALLBACK" to "fail$n", "INAPP_NOTIFICATION_BUNDLE_DATA" to data)))
        assertTrue(action, AppBackend.await { Uri.decode(page.lastLoadedUrl).contains(Regex("callback=(ok|fail)$n;")) })
        return Uri.decode(page.lastLoadedUrl)
    }

    @Test
    fun aWebPageGetsDeviceTokenMigrainesTriggersAndAnErrorForAMissingNameAndOpensASummary() {
        AppBackend.signUpAndLogIn("browser-${System.nanoTime()}@example.org", "secret1")
        val service = AppBackend.service
        val now = System.currentTimeMillis()
        val migraine = service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity

        val app = RuntimeEnvironment.getApplication()
        UrlLauncher.openUrl(AppBackend.activity(), Uri.parse("https://example.org/diary"), "Diary", null, false)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MBInAppBrowserActivity::class.java.name, started.component?.className)
        val browser = Robolectric.buildActivity(MBInAppBrowserActivity::class.java, started).setup().get()

        val deviceId = DeviceInfo.getDeviceInfoFetcher(app).deviceId
        assertTrue(invoke(browser, "DEVICE_IDENTIFIER", emptyMap()).contains("callback=ok1;callback('{\"DEVICE_ID\":\"$deviceId\"}')"))
        assertTrue(invoke(browser, "GET_AUTH_TOKEN", emptyMap()).contains("\"AUTH_TOKEN\":\"${service.authToken}\""))
        assertTrue(invoke(browser, "FIND_MIGRAINE_BY_DATE_ACTION",
            mapOf("FROM_DATE" to now - 86_400_000L, "TO_DATE" to now)).contains("\"clientId\":\"${migraine.clientId}\""))

        assertTrue(invoke(browser, "ADD_TRIGGER_ACTION",
            mapOf("ITEM_TYPE" to "PAIN_TRIGGER", "TRIGGER_NAME" to "Loud music")).contains("callback=ok4;"))
        assertTrue(invoke(browser, "FIND_NPC_INFO_ACTION",
            mapOf("NPC_NAME" to "PAIN_TRIGGER", "NPC_GET_ALL_ITEMS" to true)).contains("\"NAME\":\"Loud music\""))
        // A request without a name is refused with the code for an invalid name.
        assertTrue(invoke(browser, "FIND_NPC_INFO_ACTION", mapOf("NPC_LIMIT" to 3)).contains("callback=fail6;"))
        assertTrue(shadowOf(browser.findViewById<WebView>(com.garbenor.android.common.R.id.content))
            .lastLoadedUrl.let { Uri.decode(it) }.contains("\"errorCode\":101"))

        // A trigger sent without its type is a pain trigger.
        assertTrue(invoke(browser, "ADD_TRIGGER_ACTION", mapOf("TRIGGER_NAME" to "Bright light")).contains("callback=ok7;"))
        assertTrue(invoke(browser, "FIND_NPC_INFO_ACTION",
            mapOf("NPC_NAME" to "PAIN_TRIGGER", "NPC_GET_ALL_ITEMS" to true)).contains("\"NAME\":\"Bright light\""))
        // The page opens the migraine's summary by its client id.
        assertTrue(invoke(browser, "OPEN_SUMMARY_ACTION", mapOf("CLIENT_ID" to migraine.clientId)).contains("callback=ok9;"))
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }
            .any { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name == RNMigraineSummaryActivity::class.java.name })

        // The toolbar makes the page larger (kept for the next page) and closes the browser.
        Views.tap(browser.findViewById(com.garbenor.android.common.R.id.plus_btn))
        assertEquals(3, WebViewPreferences(browser).zoomIndex)
        Views.tap(browser.findViewById(com.garbenor.android.common.R.id.back_btn))
        assertTrue(browser.isFinishing)
    }

    /** A custom analytics event the page sends with a name and no properties is answered with the success callback. */
    @Test
    fun aWebPageLogsACustomEventSentWithOnlyAName() {
        AppBackend.signUpAndLogIn("browser-${System.nanoTime()}@example.org", "secret1")
        val opener = AppBackend.activity()
        UrlLauncher.openUrl(opener, Uri.parse("https://example.org/diary"), "Diary", null, false)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MBInAppBrowserActivity::class.java.name, started.component?.className)
        val browser = Robolectric.buildActivity(MBInAppBrowserActivity::class.java, started).setup().get()

        assertTrue(invoke(browser, "CUSTOM_BRAZE_EVENT", mapOf("NAME" to "diary_viewed")).contains("callback=ok1;"))
    }
}
