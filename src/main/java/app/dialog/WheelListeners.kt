package app.dialog

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.ui.binding.RecyclerButtonBinding
import kotlin.jvm.internal.Ref

/** Draws the two lines that frame the centre row of the wheel of wheelSelectionContent. */
internal class WheelDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = 2f
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val child = parent.getChildAt(0) ?: return
        val centerY = parent.height / 2f
        val half = child.height / 2f
        c.drawLine(0f, centerY - half, parent.width.toFloat(), centerY - half, paint)
        c.drawLine(0f, centerY + half, parent.width.toFloat(), centerY + half, paint)
    }
}

/**
 * Fades and scales the rows while the wheel moves and, when it settles, makes the snapped row's
 * item the current one (the wheel's positions wrap around the [infinite] items).
 */
internal class WheelScrollListener<T>(
    private val binding: RecyclerButtonBinding,
    private val itemHeight: Int,
    private val snapHelper: SnapHelper,
    private val layoutManager: LinearLayoutManager,
    private val currentDate: Ref.ObjectRef<T?>,
    private val items: List<T>,
    private val infinite: Int,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        updateItemAppearance(binding, itemHeight)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position >= 0 && infinite > 0) {
            currentDate.element = items[position % infinite]
        }
    }
}

/** Applies the row appearance once the wheel has its first layout, then stops listening. */
internal class WheelLayoutListener(
    private val binding: RecyclerButtonBinding,
    private val itemHeight: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        updateItemAppearance(binding, itemHeight)
    }
}
