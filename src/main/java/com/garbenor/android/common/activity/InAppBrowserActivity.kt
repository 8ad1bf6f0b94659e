/*
 * Hosts a WebView screen that loads either an HTML string or a URL taken from the launch intent,
 * with a title bar, a back button and zoom buttons. Zoom settings live in private preferences and
 * are reapplied after every page load through a listener on the web client that subclasses supply.
 * While resumed, the activity exposes a NativeJsBridge as "Native" and registers local broadcast
 * receivers; broadcasts that carry callback names become JavaScript calls in the page. The chrome
 * client sends file chooser requests through a picker with a camera option, whose result returns
 * in onActivityResult, and shows fullscreen video on the decor view. setupUI runs from onCreate
 * and must assign webView before any zoom, bridge or callback code uses it.
 */
package com.garbenor.android.common.activity

import helpers.AnalyticsHelper
import broadcast.BroadcastManagers
import helpers.HtmlUtils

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
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.garbenor.android.common.NetworkUtils
import com.garbenor.android.common.NativeJsBridge
import com.garbenor.android.common.R
import com.garbenor.android.common.Layouts

import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import services.common.Tuple

import utils.JsonUtils

abstract class InAppBrowserActivity : Activity() {

    /**
     * Holds the WebView's file-chooser callback between onShowFileChooser and onActivityResult; it
     * is cleared after one delivery so the callback is answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Target file for a camera capture started from the chooser; it is returned as the chosen file
     * when the result intent carries no data URI.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Percentage written to the page body's zoom, clamped to 50..200 and persisted under
     * "web_view_font_size".
     */
    private var fontSize = 100

    /**
     * Receives the in-app notification broadcasts registered in onResume. An intent without the
     * error extra takes the success path. An intent with the error extra runs the error path only
     * if an ERROR_CALLBACK name is present; otherwise the broadcast is dropped.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!intent.hasExtra("BUNDLE_INAPP_NOTIFICATION_ERROR")) {
                invokeSuccessCallback(intent)
            } else if (intent.hasExtra("ERROR_CALLBACK")) {
                invokeErrorCallback(intent)
            }
        }
    }
    /**
     * Adds step, clamps the result, persists it and writes it to document.body.style.zoom; e.g.
     * 190 with step 20 gives 200. applyZoom sets the same CSS property, so whichever script runs
     * later decides the page zoom.
     */
    private fun changeFontSize(step: Int) {
        fontSize = (fontSize + step).coerceIn(50, 200)
        getSharedPreferences("web_view_prefs", Context.MODE_PRIVATE).edit().putInt("web_view_font_size", fontSize).apply()

        webView.evaluateJavascript("""
            document.body.style.zoom = '$fontSize%';
            """.trimIndent()) { }

    }



    /**
     * Index into zoomLevels, persisted under "web_view_zoom_index".
     */
    private var zoomIndex = 2 // Default to 100%

    /**
     * Moves one step down or up and stops at the ends instead of wrapping; from index 4, zooming
     * in leaves it at 4. The value is then persisted and applied.
     */
    private fun adjustZoom(zoomOut: Boolean) {
        zoomIndex = if (zoomOut) {
            (zoomIndex - 1).coerceAtLeast(0)
        } else {
            (zoomIndex + 1).coerceAtMost(zoomLevels.size - 1)
        }
        getSharedPreferences("web_view_prefs", Context.MODE_PRIVATE).edit().putInt("web_view_zoom_index", zoomIndex).apply()

        applyZoom()
    }

    /**
     * Turns the chosen factor into a percentage; 1.3 gives 130.0, so the page gets zoom '130.0%'.
     * Reading getBoundingClientRect forces a layout after the change; the returned string is
     * ignored by the empty callback.
     */
    private fun applyZoom() {
        val zoomLevel = zoomLevels[zoomIndex]
        val percentZoom = (zoomLevel * 100)

        webView.evaluateJavascript("""
        (function() {
            document.body.style.zoom = '${percentZoom}%';
            document.body.getBoundingClientRect();
            return 'Zoom applied: ${percentZoom}%';
        })();
        """.trimIndent()) { }

    }




    /**
     * Opens the system details screen for this app's package in a new task, so the user can grant
     * the permission there.
     */
    private fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * For the camera request, a denial or an empty result with no rationale left to show sends the
     * user to app settings. While a rationale can still be shown, nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // If the user declined permission, send them to settings if they choose "Never ask again"
            if ((grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                openAppSettings(this)
            }
        }
    }

    /**
     * Assigned in setupUI, so every method that touches it must run after onCreate.
     */
    private lateinit var webView: WebView

    /**
     * Subclasses supply the client with the progress bar; its page-loaded listener is used to
     * reapply zoom after each load.
     */
    protected abstract fun createWebClient(bar: ProgressBar): InAppWebClient

    /**
     * URI-encodes the script so characters such as % or # survive being passed to loadUrl as a
     * javascript: URL.
     */
    private fun runJavascript(script: String) {
        // Fix the js queries
        val encodedScript = "javascript:" + Uri.encode(script)
        webView.loadUrl(encodedScript)
    }

    /**
     * Builds "var callback=<name>;callback('<json>')" with the name taken as-is from
     * SUCCESS_CALLBACK. Backslashes are doubled before quotes are escaped, so the added escapes
     * are not escaped again; e.g. it's becomes it\'s. The !! throws if conversion yields null.
     */
    private fun invokeSuccessCallback(intent: Intent) {
        val bundleParamsJson = JsonUtils.convertToJson(intent.getSerializableExtra("CALLBACK_PARAMS"))!!
        val bundleParamsBeautified = bundleParamsJson.replace("\\", "\\\\").replace("'", "\\'")
        val successCallbackScript = String.format("javascript: var callback=%s;callback('%s');", intent.getStringExtra("SUCCESS_CALLBACK"), bundleParamsBeautified)
        runJavascript(successCallbackScript)
    }

    /**
     * Uses the same escaping as the success path and passes the params and error JSON as two
     * quoted arguments to the function named by ERROR_CALLBACK.
     */
    private fun invokeErrorCallback(intent: Intent) {
        val bundleError = JsonUtils.convertToJson(intent.getSerializableExtra("BUNDLE_INAPP_NOTIFICATION_ERROR"))!!
        val bundleParamsJson = JsonUtils.convertToJson(intent.getSerializableExtra("CALLBACK_PARAMS"))!!
        val bundleParamsBeautified = bundleParamsJson.replace("\\", "\\\\").replace("'", "\\'")
        val bundleErrorBeautified = bundleError.replace("\\", "\\\\").replace("'", "\\'")
        val errorCallbackScript = String.format("javascript: var callback=%s;callback('%s', '%s');", intent.getStringExtra("ERROR_CALLBACK"), bundleParamsBeautified, bundleErrorBeautified)
        runJavascript(errorCallbackScript)
    }

    /**
     * The true argument also removes the disk cache; setupUI calls this when the clearCache extra
     * is set.
     */
    fun clearWebCache() {
        webView.clearCache(true)
    }

    // allows receiving file path from file chooser
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results from the chooser started in onShowFileChooser are handled here.
        if (requestCode != CAMERA_REQUEST_CODE) {
            return
        }

        if (filePathCallback == null) return

        // Stays null on cancel or failure; handing null to the WebView reports that no file was
        // chosen.
        var results: Array<Uri>? = null

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            // A missing data URI together with a prepared camera file means the camera app wrote
            // the photo to cameraImageUri.
            if (data?.data == null && cameraImageUri != null) {
                // If there is not data, then we may have taken a photo
                results = arrayOf(cameraImageUri!!)
            } else if (data?.data != null){
                // If there is a download url available, use that
                results = arrayOf(data.data as Uri)
            }
        }

        // Send the URI to the callback
        filePathCallback!!.onReceiveValue(results)
        // Cleared so a later result cannot reach a callback that was already answered.
        filePathCallback = null
    }

    /**
     * If this is the task's only activity and the launch named a previous screen, an intent is
     * started whose action is "<package>.<screen>" before finishing; package a.b with extra Home
     * gives action a.b.Home.
     */
    override fun onBackPressed() {
        if (isTaskRoot && intent.hasExtra("NOTIFICATION_PREVIOUS_SCREEN")) {
            val packageName = applicationContext.packageName
            val notificationPreviousScreen = intent.getStringExtra("NOTIFICATION_PREVIOUS_SCREEN")
            val previousScreenName = String.format("%s.%s", packageName, notificationPreviousScreen)
            val className = Intent(previousScreenName)
            startActivity(className)
        }
        finish()
    }

    /**
     * The layout must be set before setupUI looks up its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityInAppBrowser)
        setupUI()
        sendNotificationPressAnalytics()

    }

    /**
     * Sends nothing unless the launch carried notification_id. -1 marks an absent id, so an actual
     * id of -1 is skipped too. The title is added only when present.
     */
    private fun sendNotificationPressAnalytics() {
        val notificationId: Long = intent.getLongExtra("notification_id", -1)
        if (notificationId == -1L) {
            return
        }
        val notificationTitle = intent.getStringExtra("notification_title")
        val properties = HashMap<String, String>()
        properties["notification_id"] = notificationId.toString()
        if (notificationTitle != null) {
            properties["notification_title"] = notificationTitle
        }
        AnalyticsHelper.sendEventToAnalytics("InAppBrowserActivity", "ui_action", "notification_press", "click-web-notification", 1L, NetworkUtils.getExternalIp(), properties)
    }

    /**
     * Mirrors onResume: it unregisters the result receiver and every receiver in the companion
     * list, and removes the Native bridge.
     */
    override fun onPause() {
        super.onPause()
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, resultReceiver)
        webView.removeJavascriptInterface("Native")
        for (receiverTuple in receivers) {
            BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, receiverTuple.value)
        }
    }

    /**
     * Registration repeats on every resume and pairs with onPause. A receiver added to the
     * companion list while the activity is resumed is registered only at the next resume.
     */
    override fun onResume() {
        super.onResume()
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(this, resultReceiver, IntentFilter("com.garbenor.migraineapp.InappNotification"), RECEIVER_NOT_EXPORTED)
        webView.addJavascriptInterface(NativeJsBridge(this), "Native")
        for (receiverTuple in receivers) {
            BroadcastManagers.getLocalBroadcastManager().registerReceiver(this, receiverTuple.value, IntentFilter(receiverTuple.key), RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Reads the title, html and url extras, configures the WebView and its clients, loads content,
     * then restores saved zoom. Subclasses may override this, but an override must still assign
     * webView.
     */
    protected open fun setupUI() {
        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }
        val pageTitle = intent.getStringExtra("title")
        val titleTextView = findViewById<TextView>(R.id.title)
        titleTextView.maxLines = 1
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        if (pageTitle != null) {
            titleTextView.text = pageTitle
        }
        // Keeps the keyboard hidden at start and resizes the layout when it appears.
        @Suppress("DEPRECATION") window.setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE))
        val localWebUrl = intent.getStringExtra("html")
        val webUrl = intent.getStringExtra("url")
        webView = findViewById(R.id.webView)
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        val webSettings = webView.settings
        // Debuggable builds turn on remote WebView inspection below.
        val isDebuggable = 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        // JavaScript and DOM storage are on, while pages loaded from file URLs get no access to
        // other files or other origins.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        // Lets page media play without a tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        webView.setBackgroundColor(Color.TRANSPARENT)
        if (isDebuggable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        if (intent.getBooleanExtra("clearCache", false)) {
            clearWebCache()
        }
        val inappWebClient = createWebClient(bar)
        // Page styles reset on each navigation, so zoom is reapplied whenever a page finishes
        // loading.
        inappWebClient.setOnPageLoadedListener {
            applyZoom()
        }
        webView.webViewClient = inappWebClient
        // The fields hold the fullscreen view and the UI flags and orientation to restore when it
        // closes.
        webView.webChromeClient = object : WebChromeClient() {
            var customViewCallback: CustomViewCallback? = null
            var customView: View? = null
            var originalOrientation = 0
            var originalSystemUiVisibility = 0


            // Keeps the WebView's callback and opens an image picker with a camera option; the
            // result returns through onActivityResult. Returning true tells the WebView the
            // callback will be invoked later.
            override fun onShowFileChooser(webView: WebView, filePath: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                filePathCallback = filePath

                // Make sure the pictures directory exists
                val downloadsDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // getExternalFilesDir can return null when storage is unavailable.
                if (downloadsDirectory != null && !downloadsDirectory.exists()) {
                    downloadsDirectory.mkdirs()
                }

                // Camera capture intent writing to a new image file
                val imagePath = downloadsDirectory.toString() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg"
                // The millisecond timestamp gives each request its own file name.
                cameraImageUri = Uri.fromFile(File(imagePath))
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)

                // Make the file choosing intent
                val intentFileChooser = Intent(Intent.ACTION_GET_CONTENT)
                intentFileChooser.addCategory(Intent.CATEGORY_OPENABLE)
                intentFileChooser.type = "image/*"

                // Combine the intent together
                val chooserIntent = Intent.createChooser(intentFileChooser, "Image Chooser")
                // Offers the camera capture as an extra choice beside the image picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePictureIntent))

                // Start the intent
                startActivityForResult(chooserIntent, CAMERA_REQUEST_CODE)

                return true
            }

            // Every resource request from the page goes to the user, showing the origin and
            // resources. Cancelling or dismissing the dialog denies it, so the request gets an
            // answer either way.
            override fun onPermissionRequest(request: PermissionRequest) {
                // Ask the user before granting the requested resources to this origin
                AlertDialog.Builder(this@InAppBrowserActivity)
                    .setMessage(request.origin.toString() + "\n" + request.resources.joinToString("\n"))
                    .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
            }

            // Returns the launcher icon as a poster only while a fullscreen view is shown; null
            // lets the WebView use its default.
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (customView == null) {
                    null
                } else {
                    BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher)
                }
            }

            // Removes the fullscreen view, restores the saved flags and orientation, then notifies
            // the WebView. It needs onShowCustomView to have run first, because the callback is
            // dereferenced with !!.
            override fun onHideCustomView() {
                (window.decorView as FrameLayout).removeView(customView)
                customView = null
                window.decorView.systemUiVisibility = originalSystemUiVisibility
                requestedOrientation = originalOrientation
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }

            // A second show request while a view is up closes the current one instead of replacing
            // it.
            override fun onShowCustomView(paramView: View, paramCustomViewCallback: CustomViewCallback) {
                if (customView != null) {
                    onHideCustomView()
                    return
                }
                customView = paramView
                // Saved here so onHideCustomView can put the screen back as it was.
                originalSystemUiVisibility = window.decorView.systemUiVisibility
                originalOrientation = requestedOrientation
                customViewCallback = paramCustomViewCallback
                (window.decorView as FrameLayout).addView(
                    customView,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // Hides the status and navigation bars in immersive mode so the video fills the
                // screen.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
        // The html extra wins over url; HtmlUtils may pull a URL out of it, otherwise the string
        // itself is rendered.
        if (localWebUrl != null) {
            val localUrl = HtmlUtils.getUrlFromHtml(localWebUrl)
            if (localUrl != null) {
                webView.loadUrl(localUrl)
            } else {
                try {
                    val unencodedHtml = localWebUrl.toByteArray(Charset.forName("UTF-8"))
                    // Base64 keeps characters such as # or % in the HTML from being read as URL
                    // syntax by loadData; the "base64" argument tells the WebView to decode the
                    // data.
                    val encodedHtml = Base64.encodeToString(unencodedHtml, Base64.NO_PADDING)
                    webView.loadData(
                        encodedHtml,
                        "text/html; charset=utf-8", "base64"
                    )
                } catch (e: UnsupportedEncodingException) {
                    Log.getStackTraceString(e)
                }
            }
        } else if (webUrl != null) {
            webView.loadUrl(webUrl)
        }
        // Saved values are restored after loading starts; the defaults 100 and index 2 both mean
        // 100%. Both scripts run now and again on page load.
        fontSize = getSharedPreferences("web_view_prefs", Context.MODE_PRIVATE).getInt("web_view_font_size", 100)
        changeFontSize(0)
        zoomIndex = getSharedPreferences("web_view_prefs", Context.MODE_PRIVATE).getInt("web_view_zoom_index",2)
        applyZoom()

        // Find zooming buttons
        val zoomOutButton = findViewById<TextView>(R.id.zoomOutButton)
        // The zoom buttons are optional in the layout; if one is missing, its wiring is skipped.
        zoomOutButton?.let {
            it.text = "-"
            it.setOnClickListener { adjustZoom(true) }
        }

        val zoomInButton = findViewById<TextView>(R.id.zoomInButton)
        zoomInButton?.let {
            it.text = "+"
            it.setOnClickListener { adjustZoom(false) }
        }
    }

    companion object {

        /**
         * Shared by every instance in the process. Each resumed browser registers all entries, and
         * nothing here removes them.
         */
        private val receivers = ArrayList<Tuple<String, BroadcastReceiver>>()

        /**
         * The url, title and clearCache extras are read back in setupUI; NEW_TASK allows starting
         * from a context that is not an activity.
         */
        @JvmStatic
        @JvmOverloads
        fun createStartIntentWithUrl(context: Context, url: String, title: String, clearCache: Boolean = false): Intent {
            val intent = Intent(context, InAppBrowserActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                intent.putExtra("clearCache", clearCache)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * The list is read only in onResume and onPause.
         */
        @JvmStatic
        fun addJSBroadcastReceiver(receiver: BroadcastReceiver, tag: String) {
            // The receiver is bound to the action named by tag while the browser is resumed
            receivers.add(Tuple(tag, receiver))
        }

        /**
         * Checked in onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_CODE_CAMERA = 2000
        /**
         * Links the chooser started in onShowFileChooser to its result in onActivityResult.
         */
        private const val CAMERA_REQUEST_CODE = 1

        /**
         * adjustZoom steps through these in order; index 2 is 1.0.
         */
        private val zoomLevels = listOf(0.5, 0.7, 1.0, 1.3, 1.6) // 50% to 160%
    }
}
