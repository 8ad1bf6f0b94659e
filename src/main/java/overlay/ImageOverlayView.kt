package overlay

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.resources.R
import com.airbnb.lottie.LottieAnimationView

/**
 * Drawn over the full-screen chat image viewer: the page count, a close and a share button, and the
 * progress shown while an image is prepared for sharing.
 */
class ImageOverlayView(context: Context) : FrameLayout(context) {

    private val pageView = TextView(context)
    val closeButton = ImageView(context)
    val shareButton = ImageView(context)
    val progressBar = LottieAnimationView(context)

    init {
        pageView.setTextColor(Color.WHITE)
        closeButton.setImageResource(R.drawable.ic_close)
        shareButton.setImageResource(R.drawable.share_icon)
        progressBar.visibility = GONE
        addView(pageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(shareButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setPageViewText(text: String) {
        pageView.text = text
    }
}
