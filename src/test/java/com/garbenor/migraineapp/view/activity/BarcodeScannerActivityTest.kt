/*
 * Drives the in-app browser's JavaScript bridge: the page's Native interface is invoked with
 * OPEN_BARCODE_SCANNER, the scanner intent the browser starts is built into a real
 * BarcodeScannerActivity, and the answer is checked in the last URL the WebView loaded, a callback
 * naming onScan. The browser is paused while a scanner is up and resumed after it finishes, and
 * the main looper is advanced past the scanner's delayed reply before polling. A second round
 * checks that backing out answers the page with null.
 */
package com.garbenor.migraineapp.view.activity

import android.Manifest
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.resources.R
import com.garbenor.android.common.WebViewBridge
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import host.AppBackend
import host.Views
import java.time.Duration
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

/** A web page opens the barcode scanner through the bridge and gets the scanned code back. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BarcodeScannerActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun aScannedCodeReturnsToThePageAsContent() {
        val app = RuntimeEnvironment.getApplication()
        val browserController = Robolectric.buildActivity(MBInAppBrowserActivity::class.java,
            MBInAppBrowserActivity.createStartIntentWithUrl(app, "https://example.org/scan", "Scan")).setup()
        // The WebView's shadow records both the registered JavaScript interfaces and every loaded
        // URL, which the invocations and the final checks rely on.
        val page = shadowOf(browserController.get().findViewById<WebView>(com.garbenor.android.common.R.id.content))

        (page.getJavascriptInterface("Native") as WebViewBridge).invokeAction("OPEN_BARCODE_SCANNER",
            "{\"SUCCESS_CALLBACK\":\"onScan\",\"INAPP_NOTIFICATION_BUNDLE_DATA\":{}}")
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        assertTrue(AppBackend.await { shadowOf(app).peekNextStartedActivity() != null })
        val scan = shadowOf(app).nextStartedActivity
        assertEquals(BarcodeScannerActivity::class.java.name, scan.component?.className)

        // The scanner covers the browser until it finishes.
        browserController.pause()
        // Granted before setup, so the scanner runs its lifecycle with the camera already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, scan).setup().get()
        // the flash button, the hint under the camera's view and the bar's way back are on the screen
        Views.tap(scanner.findViewById(R.id.icon))
        for (id in listOf(R.id.title, R.id.backButtonId)) {
            assertTrue(scanner.findViewById<View>(id).run { isShown && height > 0 && getGlobalVisibleRect(Rect()) })
        }
        // Hands a decoded EAN-13 result straight to the handler; its text is what must come back
        // to the page as CONTENT.
        scanner.handleResult(Result("4006381333931", null, null, BarcodeFormat.EAN_13))
        assertTrue(scanner.isFinishing)
        browserController.resume()
        // The scanner answers one second after it has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))

        // Uri.decode removes the percent-encoding of the loaded URL so the callback can be matched
        // as plain text.
        assertTrue(AppBackend.await { Uri.decode(page.lastLoadedUrl).contains("callback=onScan;callback('{\"CONTENT\":\"4006381333931\"}')") })

        // Backing out of a second scan answers the page too, without content, once the browser is back.
        (page.getJavascriptInterface("Native") as WebViewBridge).invokeAction("OPEN_BARCODE_SCANNER",
            "{\"SUCCESS_CALLBACK\":\"onScan\",\"INAPP_NOTIFICATION_BUNDLE_DATA\":{}}")
        assertTrue(AppBackend.await { shadowOf(app).peekNextStartedActivity() != null })
        browserController.pause()
        // The second invocation queued a new intent; nextStartedActivity takes that one, not the
        // first, which was already consumed.
        val second = Robolectric.buildActivity(BarcodeScannerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        second.onBackPressedDispatcher.onBackPressed()
        assertTrue(second.isFinishing)
        browserController.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        // 'null' is the callback argument when the scanner finished without content.
        assertTrue(AppBackend.await { Uri.decode(page.lastLoadedUrl).contains("callback=onScan;callback('null')") })
    }
}
