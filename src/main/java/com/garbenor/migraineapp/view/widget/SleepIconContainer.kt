/*
 * Draws dashed vertical connector lines above, below or on both sides of its centred content.
 * Setting drawPosition picks which segments appear and redraws the view. Setting lineColor
 * rebuilds the shared stroke paint. onDraw rebuilds two reusable paths on each pass from the
 * current width and height, so the lines follow any size change.
 */
package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout
import app.resources.R

class SleepIconContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class DrawPosition {
        NONE,
        TOP,
        BOTTOM,
        VERTICAL
    }

    /**
     * The setter invalidates so the new position shows on the next frame.
     */
    var drawPosition: DrawPosition = DrawPosition.NONE
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The setter builds a new dashed stroke paint with the same width and dash pattern in the new
     * colour. The initial value does not go through this setter.
     */
    var lineColor: Int = context.getColor(R.color.foreground)
        set(value) {
            field = value
            linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = value
                style = Paint.Style.STROKE
                strokeWidth = resources.getDimension(R.dimen.lineStrokeWidth)
                pathEffect = DashPathEffect(floatArrayOf(resources.getDimension(R.dimen.dashLength), resources.getDimension(R.dimen.dashGap)), 0f)
            }
            invalidate()
        }

    /**
     * This property is declared after lineColor, so lineColor already holds its default colour
     * when this initial paint is built.
     */
    var linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.lineStrokeWidth)
        pathEffect = DashPathEffect(floatArrayOf(resources.getDimension(R.dimen.dashLength), resources.getDimension(R.dimen.dashGap)), 0f)
    }
    private val primaryPath = Path()
    private val secondaryPath = Path()

    init {
        // FrameLayout skips onDraw by default; without this call no line would ever be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f

        // Both paths are reused between frames, so they are cleared before new segments are added.
        primaryPath.reset()
        secondaryPath.reset()

        when (drawPosition) {
            // NONE leaves only what super.onDraw drew.
            DrawPosition.NONE -> return
            DrawPosition.TOP -> {
                // The segment runs from a quarter of the height up to the top edge. With height
                // 200, centerY is 100, so the line goes from y 50 to y 0. The control point equals
                // the start point, so quadTo yields a straight line.
                val startY = (centerY / 2f)
                val endY = 0f
                primaryPath.moveTo(centerX, startY)
                primaryPath.quadTo(centerX, startY, centerX, endY)
                canvas.drawPath(primaryPath, linePaint)
            }
            DrawPosition.BOTTOM -> {
                // Mirror of TOP: with height 200 the line runs from y 150 down to y 200.
                val startY = centerY + (centerY / 2f)
                val endY = height.toFloat()
                primaryPath.moveTo(centerX, startY)
                primaryPath.quadTo(centerX, startY, centerX, endY)
                canvas.drawPath(primaryPath, linePaint)
            }
            DrawPosition.VERTICAL -> {
                val startY = (centerY / 2f)
                val endY = 0f
                primaryPath.moveTo(centerX, startY)
                primaryPath.quadTo(centerX, startY, centerX, endY)
                canvas.drawPath(primaryPath, linePaint)

                // With height 200, startY is 50, so the lower segment starts at 150 and the middle
                // band from 50 to 150 stays empty.
                val secondaryStartY = centerY + startY
                val secondaryEndY = height.toFloat()
                secondaryPath.moveTo(centerX, secondaryStartY)
                secondaryPath.quadTo(centerX, secondaryStartY, centerX, secondaryEndY)
                canvas.drawPath(secondaryPath, linePaint)
            }
        }
    }
}
