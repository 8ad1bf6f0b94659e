package host

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** For tests that read what a screen shows: its visible texts, waits that let frames pass, and taps a user could make. */
object Views {
    fun texts(view: View) = AppBackend.views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /** As [AppBackend.await], with the main looper's clock moving on so that layout passes (frames) run. */
    fun await(done: () -> Boolean) = AppBackend.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /**
     * Taps [view] where a user could: it is shown, has a size and lies in its window, once the
     * scrolling containers that hold it have scrolled it into view.
     */
    fun tap(view: View) {
        reach(view)
        view.performClick()
    }

    /**
     * Taps [view] at ([x], [y]) of its own area as a finger does, where [tap] can be made: a press
     * and a release dispatched to its window there, then the wait that tells a tap from a double tap.
     */
    fun tapAt(view: View, x: Float, y: Float) {
        reach(view)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val visible = Rect().also { view.getGlobalVisibleRect(it) }
        assertTrue("($x, $y) of ${view.id} lies in the window", visible.contains(at[0] + x.toInt(), at[1] + y.toInt()))
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0).also { view.rootView.dispatchTouchEvent(it) }.recycle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50L))
    }

    private fun reach(view: View) {
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue("$name is shown", view.isShown)
        assertTrue("$name has a size (${view.width}x${view.height})", view.width > 0 && view.height > 0)
        if (!inWindow(view)) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue("$name lies in the window", inWindow(view))
    }

    private fun inWindow(view: View): Boolean {
        val visible = Rect()
        return view.getGlobalVisibleRect(visible) && !visible.isEmpty
    }
}
