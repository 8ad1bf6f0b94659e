/*
 * Height-and-fade animations that either collapse a view to GONE or grow it to its wrapped content
 * height. For a ViewGroup, the children fade out before the height shrinks, and fade in after it
 * grows.
 */
package app.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.view.children
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ViewAnimations {

    interface CollapseCallback

    @JvmStatic
    @JvmOverloads
    fun collapse(v: View, duration: Long = 500L, callback: CollapseCallback? = null) {
        // The view must already be measured, because the collapse starts from this height.
        val initialHeight = v.measuredHeight

        val a = object : Animation() {
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    // The height shrinks linearly: an initialHeight of 200 at interpolatedTime
                    // 0.25 gives 200 - 50 = 150.
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }
        }

        val isGroup = v is ViewGroup
        if (isGroup) {
            for (child in (v as ViewGroup).children) {
                child.animate().alpha(0f).setDuration(duration / 2).start()
            }
        }

        // For a group, the 500 ms default splits into a 250 ms child fade, then a 250 ms collapse
        // that startOffset holds back until the fade ends.
        a.duration = if (isGroup) duration / 2 else duration
        a.startOffset = if (isGroup) duration / 2 else 0L
        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        v.startAnimation(a)
    }

    @JvmStatic@JvmOverloads fun expand(v: View, duration: Long = 500L) {
        // Despite its name, this is the parent view; its width becomes the exact width spec, so
        // the height is measured as if the view wrapped its content.
        val layoutParams = v.parent as View
        v.measure(
                View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight

        // The view starts at one pixel and is made visible, so the animation grows it from almost
        // nothing.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE

        val isGroup = v is ViewGroup

        // Children start transparent and fade in only after half the duration, once the height
        // animation (which runs over the first half) has finished.
        if (isGroup) {
            for (child in (v as ViewGroup).children) {
                child.alpha = 0f
                child.animate().alpha(1f).setStartDelay(duration / 2).setDuration(duration / 2).start()
            }
        }

        val a = object : Animation() {
            override fun willChangeBounds(): Boolean {
                return true
            }

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame switches to WRAP_CONTENT so the view can still resize later;
                // earlier frames scale targetHeight, e.g. 300 at 0.5 gives 150.
                v.layoutParams.height = if (interpolatedTime == 1f)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }
        }

        a.duration = if (isGroup) duration / 2 else duration

        v.startAnimation(a)
    }
}
