// Stand-in for the full-screen image viewer library (package imageviewer, not served here): a
// full-screen Dialog with a ViewPager of ImageViews, each filled through the caller's loader, and
// the caller's overlay view on top.
package imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Shows a list of images full screen: Builder collects the settings, and its show builds the
 * viewer, whose init puts a black ViewPager into a Dialog, with any overlay view above it. The
 * pager creates each page as an ImageView and fills it through the caller's loader. Each image's
 * touch listener consumes every touch. Pinch zoom is clamped between 1x and 4x. A vertical fling
 * dismisses the dialog, but only while the image is unzoomed.
 */
class ImageViewer<T> private constructor(private val builder: Builder<T>) {

    private val pager = ViewPager(builder.context)
    private val dialog = Dialog(builder.context, if (builder.hideStatusBar) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Black_NoTitleBar)

    init {
        pager.setBackgroundColor(Color.BLACK)
        pager.setPadding(builder.containerPadding, builder.containerPadding, builder.containerPadding, builder.containerPadding)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = builder.images.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                setGestures(imageView)
                builder.imageLoader.loadImage(imageView, builder.images[position])
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.currentItem = builder.startPosition
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.onImageChange(position)
            }
        })
        val root = FrameLayout(builder.context)
        root.addView(pager)
        builder.overlayView?.let { root.addView(it) }
        dialog.setContentView(root)
    }

    /** Pinch zooms the image when zooming is allowed; a vertical fling closes the viewer when swipe to dismiss is allowed. */
    private fun setGestures(imageView: ImageView) {
        val scaleDetector = ScaleGestureDetector(imageView.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val scale = (imageView.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                imageView.scaleX = scale
                imageView.scaleY = scale
                return true
            }
        })
        val flingDetector = GestureDetector(imageView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (abs(velocityY) <= abs(velocityX)) return false
                close()
                return true
            }
        })
        imageView.setOnTouchListener { _, event ->
            if (builder.zoomingAllowed) scaleDetector.onTouchEvent(event)
            if (builder.swipeToDismissAllowed && imageView.scaleX == 1f) flingDetector.onTouchEvent(event)
            true
        }
    }

    fun show(): ImageViewer<T> {
        dialog.show()
        return this
    }

    fun close() {
        dialog.dismiss()
    }

    fun currentPosition(): Int = pager.currentItem

    /** Loads one image into the viewer's ImageView. */
    fun interface ImageLoader<T> {
        fun loadImage(imageView: ImageView, image: T)
    }

    fun interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    class Builder<T>(internal val context: Context, internal val images: List<T>, internal val imageLoader: ImageLoader<T>) {
        internal var startPosition = 0
        internal var swipeToDismissAllowed = true
        internal var zoomingAllowed = true
        internal var hideStatusBar = true
        internal var overlayView: View? = null
        internal var containerPadding = 0
        internal var imageChangeListener: OnImageChangeListener? = null

        fun withStartPosition(position: Int) = apply { startPosition = position }

        fun allowSwipeToDismiss(allow: Boolean) = apply { swipeToDismissAllowed = allow }

        fun allowZooming(allow: Boolean) = apply { zoomingAllowed = allow }

        fun withHiddenStatusBar(hide: Boolean) = apply { hideStatusBar = hide }

        fun withOverlayView(view: View?) = apply { overlayView = view }

        /** Padding around the images, from a dimension resource. */
        fun withContainerPadding(@DimenRes padding: Int) = apply { containerPadding = context.resources.getDimensionPixelSize(padding) }

        fun withImageChangeListener(listener: OnImageChangeListener) = apply { imageChangeListener = listener }

        fun show(): ImageViewer<T> = ImageViewer(this).show()
    }
}
