/*
 * Shows a WebView screen that loads either inline HTML or a URL taken from the launching intent,
 * and adds zoom buttons saved through WebViewPreferences, a camera or gallery file chooser,
 * fullscreen video and a confirm dialog for page permission requests. Subclasses supply the
 * WebViewClient, and onCreate builds everything through setupUI. onResume attaches the "Native"
 * JavaScript interface and registers the in-app notification receiver plus every receiver in the
 * shared static jsReceivers list, and onPause undoes both. Notification broadcasts that carry
 * callback names become javascript: URLs that call back into the page.
 */
package app.webview

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import analytics.Analytics

import app.jsbridge.AppBridgeReceiver
import app.jsbridge.MigraineBridgeReceiver

import cache.retrofit.ActivityUtils

import com.garbenor.android.common.WebViewBridge
import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity

import broadcast.BroadcastManagers
import support.UrlExtractor

import services.common.Tuple

import utils.JsonUtils2

import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashMap

abstract class InAppBrowserActivity : Activity() {

    /**
     * Assigned only in setupUI, so every method that touches it (clearWebCache, onResume, onPause,
     * the callbacks) depends on onCreate having run first.
     */
    private lateinit var webView: WebView
    /**
     * Set by onShowFileChooser and cleared once onActivityResult has answered it for request code
     * 1.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * File URI given to the camera as EXTRA_OUTPUT, so the photo is written there instead of
     * coming back in the result intent.
     */
    private var pendingImageUri: Uri? = null

    /**
     * With no error extra, the success callback runs. With the error extra, the error callback
     * runs only if ERROR_CALLBACK is also present, and otherwise the broadcast is dropped.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!intent.hasExtra("BUNDLE_INAPP_NOTIFICATION_ERROR")) {
                sendSuccessCallback(intent)
            } else if (intent.hasExtra("ERROR_CALLBACK")) {
                sendErrorCallback(intent)
            }
        }
    }

    /**
     * Passing true also removes the disk cache. CookieManager is process-wide, so this clears
     * cookies for every WebView in the app, not only this one.
     */
    fun clearWebCache() {
        webView.clearCache(true)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        if (requestCode == 1 && filePathCallback != null) {
            var result: Array<Uri>? = null
            if (resultCode == RESULT_OK) {
                val intent = pendingImageUri
                // A successful result with no data but a planned output URI is taken as a camera
                // capture whose image went to pendingImageUri.
                if (resultIntent?.data == null && intent != null) { // means user has used camera
                    result = arrayOf(intent)
                } else if (resultIntent?.data != null) {
                    result = arrayOf(resultIntent.data as Uri)
                }
            }
            // The callback is answered every time, with null on cancel or when nothing came back,
            // so the WebView can open another chooser later.
            filePathCallback!!.onReceiveValue(result)
            filePathCallback = null
        }
    }

    override fun onBackPressed() {
        // Only when this screen is alone in its task and was opened from a notification. The extra
        // is appended to the package name, for example "pkg" and "Home" give "pkg.Home", and that
        // string is used as an intent action.
        if (isTaskRoot && intent.hasExtra("NOTIFICATION_PREVIOUS_SCREEN")) {
            val activityClass: String = String.format(
                "%s.%s",
                applicationContext.packageName,
                intent.getStringExtra("NOTIFICATION_PREVIOUS_SCREEN"))
            val prevIntent = Intent(activityClass)
            startActivity(prevIntent)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        setContentView(com.garbenor.android.common.R.layout.web_dialog)
        ActivityUtils.applyWindowInsets(this, com.garbenor.android.common.R.id.toolbar)
        // Must come before setupUI, which reads fontSize and zoomIndex from it.
        settings = WebViewPreferences(this)
        setupUI()
        trackNotificationPress()
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so receivers are registered only while the screen is in the foreground
        // and are never registered twice.
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, notificationReceiver)

        // Removed here because onResume adds a new WebViewBridge under the same name every time.
        webView.removeJavascriptInterface("Native")

        for (receiver in jsReceivers) {
            BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, receiver.value)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // For request 2000, a denial (or an empty result) where the system will no longer show a
        // camera rationale sends the user to the app's settings page instead.
        if (requestCode == 2000) {
            if (grantResults.size == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
            ) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    openAppSettings(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered with RECEIVER_NOT_EXPORTED on the app's local broadcast manager, for the
        // single in-app notification action.
        BroadcastManagers.getLocalBroadcastManager()
            .registerReceiver(
                this, notificationReceiver,
                IntentFilter("com.garbenor.migraineapp.InappNotification"),
                Context.RECEIVER_NOT_EXPORTED
            )

        webView.addJavascriptInterface(WebViewBridge(this), "Native")
        // Each action key in the shared list gets its receiver registered, so a receiver listed
        // under several actions is registered once per action.
        for (receiver in jsReceivers) {
            BroadcastManagers.getLocalBroadcastManager().registerReceiver(
                this, receiver.value, IntentFilter(receiver.key),
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * The returned client also receives the page-finished callback that setupUI installs.
     */
    protected abstract fun createWebViewClient(progressBar: ProgressBar): LoadingWebViewClient

    /**
     * Views are looked up by fixed ids, so back_btn, title, content and progress_bar must exist in
     * the layout, while minus_btn and plus_btn are optional.
     */
    protected open fun setupUI() {
        findViewById<View>(com.garbenor.android.common.R.id.back_btn)!!.setOnClickListener {
            onBackPressed()
        }
        val title = intent.getStringExtra("title")
        val titleText = findViewById<TextView>(com.garbenor.android.common.R.id.title)!!
        titleText.maxLines = 1
        titleText.ellipsize = TextUtils.TruncateAt.END
        if (title != null) {
            titleText.text = title
        }

        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        )
        // When both extras are present, html wins and url is ignored.
        val html = intent.getStringExtra("html")
        val url = intent.getStringExtra("url")
        webView = findViewById<View>(com.garbenor.android.common.R.id.content) as WebView
        val progressBar = findViewById<View>(com.garbenor.android.common.R.id.progress_bar) as ProgressBar?
        val webSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.mediaPlaybackRequiresUserGesture = false

        webView.setBackgroundColor(Color.TRANSPARENT)
        // Remote WebView debugging is turned on only when the app is built debuggable.
        if (0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Runs before any page is loaded, so the first load starts with an empty cache and no
        // cookies.
        if (intent.getBooleanExtra("clearCache", false)) {
            clearWebCache()
        }

        // The progress bar is cast as nullable but forced here, so a layout without progress_bar
        // fails at this point.
        val client = createWebViewClient(progressBar!!)
        // Styles set on document.body are lost when a new page loads, so zoom is set again on
        // every finished page.
        client.setPageFinishedCallback { applyZoom() }
        webView.webViewClient = client

        webView.webChromeClient = object : WebChromeClient() {
            private var customView: View? = null
            private var customViewCallback: CustomViewCallback? = null
            private var originalOrientation = 0
            private var originalSystemUiVisibility = 0
            // Returns the launcher icon as a poster only while a fullscreen custom view is
            // showing, and null otherwise.
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (customView == null) {
                    null
                } else BitmapFactory.decodeResource(
                    this@InAppBrowserActivity.applicationContext.resources,
                    com.garbenor.android.common.R.drawable.ic_launcher
                )
            }

            // Undoes onShowCustomView by removing the fullscreen view and restoring the saved UI
            // flags and orientation before telling WebView the view is hidden.
            override fun onHideCustomView() {
                (window.decorView as FrameLayout).removeView(customView)
                customView = null
                window.decorView.systemUiVisibility = originalSystemUiVisibility
                requestedOrientation = originalOrientation
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }

            // The user decides: OK grants exactly the resources the page asked for, and both
            // Cancel and dismissing the dialog deny them.
            override fun onPermissionRequest(request: PermissionRequest) {
                AlertDialog.Builder(this@InAppBrowserActivity)
                    .setMessage("${request.origin} requests access to ${request.resources.joinToString()}")
                    .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
            }

            override fun onShowCustomView(
                paramView: View,
                paramCustomViewCallback: CustomViewCallback
            ) {
                // A second show request while a view is already up is handled as a hide, not as a
                // replacement.
                if (customView != null) {
                    onHideCustomView()
                } else {
                    customView = paramView
                    // Saved so that onHideCustomView can restore the screen as it was.
                    originalSystemUiVisibility = window.decorView.systemUiVisibility
                    originalOrientation = requestedOrientation
                    customViewCallback = paramCustomViewCallback
                    (window.decorView as FrameLayout).addView(
                        customView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        ),
                    )
                    // Immersive fullscreen: the content lays out behind the bars, and both the
                    // status and navigation bars are hidden.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar

                            View.SYSTEM_UI_FLAG_IMMERSIVE
                }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // Kept on the activity because the result arrives later in onActivityResult.
                this@InAppBrowserActivity.filePathCallback = filePathCallback
                val imageStorageDir = this@InAppBrowserActivity
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                if (imageStorageDir != null && !imageStorageDir.exists()) {
                    imageStorageDir.mkdirs()
                }
                // Timestamped name such as IMG_<millis>.jpg in the app's external pictures folder,
                // so repeated captures don't overwrite each other.
                val file =
                    File(imageStorageDir.toString() + File.separator + "IMG_" +
                            System.currentTimeMillis() + ".jpg")
                pendingImageUri = Uri.fromFile(file)
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri)
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "image/*"
                // The chooser opens an image picker, with the camera capture offered as an extra
                // initial option.
                val intentArray = arrayOf<Parcelable>(captureIntent)
                val chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(chooserIntent, 1)
                // Returning true tells WebView the app will answer filePathCallback.
                return true
            }
        }
        if (html != null) {
            // If the HTML yields a URL, that URL is loaded instead of rendering the HTML itself.
            val urlInHtml = UrlExtractor.getUrlFromHtml(html)
            if (urlInHtml != null) {
                webView.loadUrl(urlInHtml)
            } else {
                try {
                    // The HTML is passed as UTF-8 bytes in Base64 without padding, which loadData
                    // decodes because the encoding argument is "base64".
                    val data = Base64.encodeToString(html.toByteArray(Charset.forName("UTF-8")), Base64.NO_PADDING)
                    webView.loadData(data, "text/html; charset=utf-8", "base64")
                } catch (e: UnsupportedEncodingException) {
                    Log.getStackTraceString(e)
                }
            }
        } else if (url != null) {
            webView.loadUrl(url)
        }

        // A change of 0 only clamps the stored size, saves it back and applies it to the page.
        fontSize = settings.fontSize
        changeFontSize(0)

        zoomIndex = settings.zoomIndex
        // applyZoom runs after changeFontSize and sets the same document.body.style.zoom property,
        // so the zoom level replaces the font size value.
        applyZoom()

        val minusBtn = findViewById<TextView>(com.garbenor.android.common.R.id.minus_btn)
        if (minusBtn != null) {
            minusBtn.text = "-"
            // Minus zooms out and plus zooms in, one step of zoomLevels per tap.
            minusBtn.setOnClickListener { adjustZoom(true) }
        }

        val plusBtn = findViewById<TextView>(com.garbenor.android.common.R.id.plus_btn)
        if (plusBtn != null) {
            plusBtn.text = "+"
            plusBtn.setOnClickListener { adjustZoom(false) }
        }
    }

    /**
     * The SUCCESS_CALLBACK extra is inserted unquoted as a JavaScript expression, and the params
     * JSON becomes one single-quoted string argument.
     */
    private fun sendSuccessCallback(intent: Intent) {
        val paramsStr = JsonUtils2.convertToJson(intent.getSerializableExtra("CALLBACK_PARAMS"))
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, it's becomes it\'s.
        val escapedJsonParamsStr = paramsStr!!.replace("\\", "\\\\").replace("'", "\\'")
        val successCallback =
            String.format(
                "javascript: var callback=%s;callback('%s');",
                intent.getStringExtra("SUCCESS_CALLBACK"),
                escapedJsonParamsStr
            )
        runJavascript(successCallback)
    }

    /**
     * Calls the page callback with two strings: the params JSON first, then the error JSON. Both
     * are escaped the same way as in sendSuccessCallback.
     */
    private fun sendErrorCallback(intent: Intent) {
        val errorJson =
            JsonUtils2.convertToJson(intent.getSerializableExtra("BUNDLE_INAPP_NOTIFICATION_ERROR"))
        val paramsJson =
            JsonUtils2.convertToJson(intent.getSerializableExtra("CALLBACK_PARAMS"))
        val escapedError = errorJson!!.replace("\\", "\\\\").replace("'", "\\'")
        val escapedJsonParamsStr = paramsJson!!.replace("\\", "\\\\").replace("'", "\\'")
        val errorCallback: String =
            String.format(
                "javascript: var callback=%s;callback('%s', '%s');",
                intent.getStringExtra("ERROR_CALLBACK"),
                escapedJsonParamsStr,
                escapedError
            )
        runJavascript(errorCallback)
    }

    private fun runJavascript(javascriptCommand: String) {
        // Uri.encode percent-encodes the whole command, so characters such as %, spaces and quotes
        // reach the WebView intact inside the URL.
        val url = "javascript:" + Uri.encode(javascriptCommand)
        webView.loadUrl(url)
    }

    /*
          Font Size Changer
         */
    private lateinit var settings: WebViewPreferences

    /**
     * A CSS zoom percentage, kept within 50 to 200 by changeFontSize.
     */
    private var fontSize = 100

    private fun changeFontSize(change: Int) {
        fontSize += change

        if (fontSize <= 50) fontSize = 50
        // For example, 190 plus a change of 20 gives 210, which is clamped to 200 before it is
        // saved.
        if (fontSize >= 200) fontSize = 200

        settings.fontSize = fontSize

        webView.evaluateJavascript("""
            document.body.style.zoom = '$fontSize%';
            """.trimIndent()
        ) {}
    }
    /*
            Zoom Changer
         */

    private var zoomIndex = 2
    /**
     * Index 2 (1.0) is the default, matching WebViewPreferences; adjustZoom keeps the index within
     * 0 to 4.
     */
    private val zoomLevels = listOf(0.5, 0.7, 1.0, 1.3, 1.6)

    private fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
            // NEW_TASK lets the settings screen start even when context is not an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun applyZoom() {
        // A Double, so index 4 gives 1.6 × 100 = 160.0 and the style becomes '160.0%'.
        val zoom = (zoomLevels[zoomIndex] * 100)
        webView.evaluateJavascript(
            """
        (function() {
            document.body.style.zoom = '$zoom%';
            document.body.getBoundingClientRect();
            return 'Zoom applied: $zoom%';
        })();
    """.trimIndent()
        ) {}
    }

    private fun adjustZoom(zoomOut: Boolean) {
        // Clamped at both ends. At index 4, zooming in stays at 4, and at 0, zooming out stays at
        // 0.
        zoomIndex = if (zoomOut) {
            (zoomIndex - 1).coerceAtLeast(0)
        } else {
            (zoomIndex + 1).coerceAtMost(zoomLevels.size - 1)
        }
        // Saved before applying, so the next screen opens at this zoom level.
        settings.zoomIndex = zoomIndex
        applyZoom()
    }

    private fun trackNotificationPress() {
        val notificationId = intent.getLongExtra("notification_id", -1)
        // -1 is the marker for a missing extra, so a notification whose id really is -1 is never
        // tracked.
        if (notificationId == -1L) { return }

        val notificationTitle = intent.getStringExtra("notification_title")
        val params = HashMap<String, String>()
        params["notification_id"] = notificationId.toString()
        if (notificationTitle != null) {
            params["notification_title"] = notificationTitle
        }
        Analytics.sendEventToAnalytics(
            "InAppBrowserActivity",
            "ui_action",
            "notification_press",
            "click-web-notification",
            params
        )
    }

    companion object {

        @JvmStatic
        fun addJSBroadcastReceiver(receiver: BroadcastReceiver?, action: String?) {
            // Entries are only ever added, and the list is shared by all instances, so a receiver
            // added here is registered by every browser screen in onResume.
            jsReceivers.add(Tuple(action, receiver))
        }

        @JvmStatic
        @JvmOverloads
        fun createStartIntentWithUrl(context: Context, url: String, title: String, clearCache: Boolean = false): Intent {
            // Always targets MBInAppBrowserActivity, and NEW_TASK allows starting it from a
            // non-activity context.
            val intent = Intent(context, MBInAppBrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("clearCache", clearCache)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
        /**
         * Must stay above the init block, because companion initializers run in order and init
         * adds to this list.
         */
        private val jsReceivers: ArrayList<Tuple<String?, BroadcastReceiver?>> = ArrayList()

        init {
            // Native.invokeAction(action, json) broadcasts under the action itself: the bridge
            // receivers answer the app and migraine actions while a browser screen is resumed.
            AppBridgeReceiver.ACTIONS.forEach { addJSBroadcastReceiver(AppBridgeReceiver(), it) }
            MigraineBridgeReceiver.ACTIONS.forEach { addJSBroadcastReceiver(MigraineBridgeReceiver(), it) }
        }
    }
}
