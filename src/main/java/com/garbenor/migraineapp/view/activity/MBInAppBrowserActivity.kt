/*
 * Extends the in-app browser with a start intent carrying url, title, cache-clearing and poll
 * flags, and with a progress-reporting chrome client. The intent always has FLAG_ACTIVITY_NEW_TASK
 * set, so a non-activity context can start it. On destroy the activity clears the keep-screen-on
 * window flag. For poll sessions it also emits "onPollClosed" to the React Native "HomeScreen".
 */
package com.garbenor.migraineapp.view.activity

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import android.widget.ProgressBar
import app.webview.InAppBrowserActivity
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.util.extensions.reactContextOrNull
import com.garbenor.migraineapp.view.util.ProgressWebChromeClient

open class MBInAppBrowserActivity : InAppBrowserActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createStartIntentWithUrl(
            context: Context?,
            url: String?,
            title: String?,
            clearCache: Boolean = false,
            isTaylorPoll: Boolean = false
        ): Intent {
            return Intent(context, MBInAppBrowserActivity::class.java).also {
                it.putExtra("url", url)
                it.putExtra("title", title)
                it.putExtra("clearCache", clearCache)
                it.putExtra("isTaylorPoll", isTaylorPoll)
                // setFlags replaces any flags on the intent, so this is the only flag it carries.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The flag comes from createStartIntentWithUrl. Intents built without it read as false, so
        // no event is emitted.
        if ( intent.getBooleanExtra("isTaylorPoll", false)) {
            RNEventEmitter.emit(reactContextOrNull(), "HomeScreen", "onPollClosed")
        }
    }

    override fun createWebViewClient(progressBar: ProgressBar): ProgressWebChromeClient {
        return ProgressWebChromeClient(progressBar, this)
    }
}
