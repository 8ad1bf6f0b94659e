package host

import android.graphics.Rect
import android.os.Looper
import android.view.View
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
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue("$name is shown", view.isShown)
        assertTrue("$name has a size (${view.width}x${view.height})", view.width > 0 && view.height > 0)
        if (!inWindow(view)) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue("$name lies in the window", inWindow(view))
        view.performClick()
    }

    private fun inWindow(view: View): Boolean {
        val visible = Rect()
        return view.getGlobalVisibleRect(visible) && !visible.isEmpty
    }
}
