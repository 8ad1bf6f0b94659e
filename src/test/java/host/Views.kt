package host

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** For tests that read what a screen shows: its visible texts, and waits that let frames pass. */
object Views {
    fun texts(view: View) = AppBackend.views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()

    /** As [AppBackend.await], with the main looper's clock moving on so that layout passes (frames) run. */
    fun await(done: () -> Boolean) = AppBackend.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }
}
