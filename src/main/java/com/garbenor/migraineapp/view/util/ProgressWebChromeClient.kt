package com.garbenor.migraineapp.view.util

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import app.webview.LoadingWebViewClient
import com.garbenor.migraineapp.command.CommandFactory

/**
 * The app's in-app browser client: pages load with the progress bar, and a link into the app
 * (garbenor://migraineapp?...) runs its command instead of loading.
 */
class ProgressWebChromeClient(
    progressBar: ProgressBar,
    private val activity: Activity,
) : LoadingWebViewClient(progressBar) {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        val command = CommandFactory.instance.commandFromUri(activity, uri) ?: return false
        command.execute()
        return true
    }
}
