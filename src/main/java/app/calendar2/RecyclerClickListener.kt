/*
 * A GestureDetector decides which touches are taps or long presses. The interceptor reports taps,
 * and the detector's long-press callback reports long presses, each for the row under the touch.
 */
package app.calendar2

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks with the row's adapter
 * position.
 */
class RecyclerClickListener(
    context: Context,
    private val recyclerView: RecyclerView,
    private val listener: OnItemClickListener,
) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes onTouchEvent report the up event of a tap, which
        // onInterceptTouchEvent then turns into an item click.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            // Unlike a tap, a long press is passed on even when the row has no adapter position,
            // so position may be NO_POSITION (-1).
            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position)
            }
        }
        // Returns false, so the RecyclerView keeps its own scrolling and its children still get
        // their touches.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
