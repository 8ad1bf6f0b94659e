package app.webview

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * The in-app browser's page client: the progress bar shows while a page loads, and the callback
 * set with setPageFinishedCallback runs once it has loaded (InAppBrowserActivity applies its zoom
 * there). Subclasses add the app's own URL handling.
 */
open class LoadingWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {

    private var pageFinishedCallback: (() -> Unit)? = null

    fun setPageFinishedCallback(callback: () -> Unit) {
        pageFinishedCallback = callback
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar.visibility = View.GONE
        pageFinishedCallback?.invoke()
    }
}
