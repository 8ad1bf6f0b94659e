/*
 * A single shared movement method handles taps on URLSpans. When the finger lifts, it maps the
 * touch point to a text offset. It reports http and https links and hands them to UrlLauncher,
 * whose result ends the event. Other links are reported as external and, like taps outside links,
 * go on to LinkMovementMethod. The Context comes from the latest getInstance or getMovementMethod
 * call, which must happen before any tap.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import analytics.Analytics

/**
 * LinkMovementMethod that opens http and https links inside the app through [UrlLauncher]
 * and reports every tapped link to analytics.
 */
class UrlLinkMovementMethod private constructor() : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action === MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // This converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so the offset matches text that is padded or scrolled.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // When spans overlap at the offset, only the first one is used.
            val span = buffer.getSpans(off, off, URLSpan::class.java)

            if (!span.isNullOrEmpty()) {
                val myUrl = span[0].url
                val uri = Uri.parse(myUrl)
                // Scheme matching ignores case, so "HTTPS" also opens in the app; a link with no
                // scheme counts as external.
                if (uri?.scheme != null && (uri.scheme.equals("http", true) || uri.scheme.equals("https", true))) {
                    Analytics.sendEventToAnalytics(appContext!!, "custom-link-open-url-webinapp")
                    return UrlLauncher.openUrl(appContext!!, uri, null, "custom-link-open-url-webinapp", false)
                } else {
                    Analytics.sendEventToAnalytics(appContext!!, "custom-link-open-url-external")
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {

        /**
         * This static Context is shared by every user of INSTANCE, and each getInstance call
         * replaces it.
         */
        private var appContext: Context? = null

        private val INSTANCE = UrlLinkMovementMethod()

        @JvmStatic
        fun getInstance(context: Context, eventTag: String?): MovementMethod {
            return getMovementMethod(context, eventTag)
        }

        fun getMovementMethod(context: Context, eventTag: String?): MovementMethod {
            appContext = context
            return INSTANCE
        }
    }

}
