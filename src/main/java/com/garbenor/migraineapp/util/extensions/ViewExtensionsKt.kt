/*
 * Extension helpers for views, built around a delayed-show and minimum-display-time hide pair.
 * scheduleForDisplay shows a view after one second, show records when it became visible, and
 * hideAfterMinimumDisplayTime keeps it on screen until the minimum time has passed. Three maps
 * keyed by view hold the display time, the pending timer and a hidden flag that these functions
 * share. A hide that comes before the delayed show cancels the timer and sets the flag, so the
 * show is skipped.
 */
@file:JvmName("ViewExtensionsKt")

package com.garbenor.migraineapp.util.extensions

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import analytics.Analytics
import java.util.Timer
import java.util.TimerTask

/**
 * Holds the time in milliseconds when show() last made the view visible; a missing entry reads as
 * zero.
 */
private val displayTimes = mutableMapOf<View, Long>()

private val displayScheduleTimers = mutableMapOf<View, Timer?>()

/**
 * Set to true by a hide, so a delayed show that was already posted leaves the view alone.
 */
private val hiddenFlags = mutableMapOf<View, Boolean>()



@JvmOverloads
fun View.hideAfterMinimumDisplayTime(minimumDisplayTime: Long = 1000L, callback: ActionCallback? = null) {
    getDisplayScheduleTimer(this)?.cancel()
    setDisplayScheduleTimer(this, null)

    // A view never shown reads as time zero, so diff is huge and the view hides at once. For
    // example, if the view was shown 300 ms ago and the default 1000 ms applies, the hide is
    // posted 700 ms later.
    val diff = System.currentTimeMillis() - getTimeDisplayed(this)
    if (diff >= minimumDisplayTime) {
        setViewHasBeenHidden(this, true)
        this.visibility = View.GONE
        callback?.onComplete()
        return
    }

    Handler(Looper.getMainLooper()).postDelayed({
        setViewHasBeenHidden(this, true)
        this.visibility = View.GONE
        callback?.onComplete()
    }, minimumDisplayTime - diff)
}

fun View.fadeIn(duration: Long = 500L) {
    if (visibility == View.VISIBLE) {
        return
    }

    // The view's current alpha is the fade target, so a view at alpha 0.5 fades up to 0.5, not to
    // 1.
    val originalAlpha = this.alpha
    this.alpha = 0f
    animate()
        .alpha(originalAlpha)
        .setDuration(duration)
        .withStartAction {
            this.visibility = View.VISIBLE
        }
        .start()
}

fun View.fadeOut(duration: Long = 500L) {
    // Only a visible view fades out; alpha is reset to 1 after hiding so that a later fadeIn has a
    // full target.
    if (visibility == View.VISIBLE) {
        animate()
            .alpha(0f)
            .setDuration(duration)
            .withEndAction {
                this.visibility = View.GONE
                this.alpha = 1f
            }
            .start()
    }
}

// Helper function to find FragmentManager from View
fun View.findSupportFragmentManager(): FragmentManager? {
    return (this.context as? FragmentActivity)?.supportFragmentManager
}



private fun getDisplayScheduleTimer(view: View): Timer? {
    return displayScheduleTimers[view]
}

private fun getTimeDisplayed(view: View): Long {
    return displayTimes[view] ?: 0L
}

private fun isViewHasBeenHidden(view: View): Boolean {
    return hiddenFlags[view] ?: false
}



fun View.scheduleForDisplay() {
    setViewHasBeenHidden(this, false)
    val timer = Timer()
    // The task runs on the timer's own thread, so the visibility change is posted to the main
    // looper. The timer is cancelled after its single run so that its thread ends.
    timer.schedule(object : TimerTask() {
        override fun run() {
            Handler(Looper.getMainLooper()).post {
                if (isViewHasBeenHidden(this@scheduleForDisplay)) {
                    return@post
                }
                this@scheduleForDisplay.show()
                setDisplayScheduleTimer(this@scheduleForDisplay, null)
            }
            timer.cancel()
        }
    }, 1000L)

    setDisplayScheduleTimer(this, timer)

    // If the view is attached, its three map entries are removed when it detaches; if it is not
    // attached, they are removed right away.
    if (this.isAttachedToWindow) {
        this.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                this@scheduleForDisplay.removeOnAttachStateChangeListener(this)
                displayTimes.remove(v)
                displayScheduleTimers.remove(v)
                hiddenFlags.remove(v)
            }
        })
    } else {
        displayTimes.remove(this)
        displayScheduleTimers.remove(this)
        hiddenFlags.remove(this)
    }
}

fun View.sendEventToAnalytics(label: String) {
    Analytics.sendEventToAnalytics(context, label)
}

@SuppressLint("PrivateResource")
fun View.setBackgroundTint(@ColorRes colorRes: Int?) {
    // A null resource id clears the background tint.
    backgroundTintList = colorRes?.let {
        // Converting the color resource ID to a ColorStateList
        val color = ContextCompat.getColor(context, it)
        ColorStateList.valueOf(color)
    }
}

private fun setDisplayScheduleTimer(view: View, timer: Timer?) {
    displayScheduleTimers[view] = timer
}

/**
 * Sets a click listener that triggers after a certain number of fast clicks.
 * @param requiredClicks Number of fast clicks to trigger the action.
 * @param intervalMillis Time window in milliseconds between clicks.
 * @param onMultiClick Action to perform when requiredClicks are detected.
 */
fun View.setMultiClickListener(
    requiredClicks: Int = 5,
    intervalMillis: Long = 1000L,
    onMultiClick: () -> Unit
) {
    var clickCount = 0
    var lastClickTime = 0L

    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - lastClickTime

        // The interval is measured between consecutive clicks, not across the whole series. With
        // the defaults, five clicks each at most 1000 ms apart fire the action, while a longer
        // pause restarts the count at 1.
        clickCount = if (elapsedTime > intervalMillis) {
            1
        } else {
            clickCount + 1
        }

        lastClickTime = currentTime

        // The count resets after firing, so the next fast click begins a new series.
        if (clickCount == requiredClicks) {
            clickCount = 0
            onMultiClick.invoke()
        }
    }
}

private fun setTimeDisplayed(view: View, time: Long) {
    displayTimes[view] = time
}

@SuppressLint("PrivateResource")
fun ImageView.setTint(@ColorRes colorRes: Int?) {
    imageTintList = colorRes?.let {
        val color = ContextCompat.getColor(context, it)
        ColorStateList.valueOf(color)
    }
}

private fun setViewHasBeenHidden(view: View, flag: Boolean) {
    hiddenFlags[view] = flag
}

fun View.show() {
    this.visibility = View.VISIBLE
    setTimeDisplayed(this, System.currentTimeMillis())
}

/** Listeners set through setOnCheckedChangeListenerSafe, so setCheckedSafe can hold them back. */
private val safeCheckedListeners =
    java.util.WeakHashMap<android.widget.CompoundButton, android.widget.CompoundButton.OnCheckedChangeListener>()

fun android.widget.CompoundButton.setOnCheckedChangeListenerSafe(
    listener: (android.widget.CompoundButton, Boolean) -> Unit,
) {
    val checkedListener = android.widget.CompoundButton.OnCheckedChangeListener(listener)
    safeCheckedListeners[this] = checkedListener
    setOnCheckedChangeListener(checkedListener)
}

/** Sets the checked state without calling the listener set through setOnCheckedChangeListenerSafe. */
fun android.widget.CompoundButton.setCheckedSafe(checked: Boolean) {
    // The listener is removed while the state changes, then the one saved by
    // setOnCheckedChangeListenerSafe is put back. If none was saved, the button is left with no
    // listener.
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(safeCheckedListeners[this])
}
