package com.garbenor.migraineapp.view.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.Shape

/**
 * A shape filled with one colour, outlined with a border colour, with a text drawn in its centre.
 * Built through [builder]: shape, size, colours and font first, then [Builder.buildFor] with the
 * text and its colour.
 */
class TextDrawable private constructor(builder: Builder, private val text: String, textColor: Int) :
    ShapeDrawable(builder.shape) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // A text colour of 0 means the default colour, white, as a fill colour of 0 does for the
        // callers.
        color = if (textColor == 0) Color.WHITE else textColor
        typeface = builder.font
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = builder.borderColor
        style = Paint.Style.STROKE
        strokeWidth = BORDER_WIDTH_DP * Resources.getSystem().displayMetrics.density
    }

    private val borderRect = RectF()

    init {
        paint.color = builder.color
        intrinsicWidth = builder.width
        intrinsicHeight = builder.height
    }

    override fun draw(canvas: Canvas) {
        // Fills the shape with the colour.
        super.draw(canvas)

        val r = bounds
        // The stroke is centred on its path, so the rectangle is inset by half its width to keep
        // the border inside the bounds.
        val half = borderPaint.strokeWidth / 2
        borderRect.set(r.left + half, r.top + half, r.right - half, r.bottom - half)
        canvas.drawRect(borderRect, borderPaint)

        textPaint.textSize = minOf(r.width(), r.height()) / 2f
        val x = r.exactCenterX()
        val y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, x, y, textPaint)
    }

    class Builder internal constructor() {
        internal var shape: Shape = RectShape()
        internal var width = -1
        internal var height = -1
        internal var borderColor = Color.TRANSPARENT
        internal var color = Color.GRAY
        internal var font: Typeface = Typeface.DEFAULT

        fun rect(): Builder {
            shape = RectShape()
            return this
        }

        fun width(width: Int): Builder {
            this.width = width
            return this
        }

        fun height(height: Int): Builder {
            this.height = height
            return this
        }

        fun borderColor(borderColor: Int): Builder {
            this.borderColor = borderColor
            return this
        }

        fun color(color: Int): Builder {
            this.color = color
            return this
        }

        fun font(font: Typeface): Builder {
            this.font = font
            return this
        }

        fun withText(): Builder = this

        /** Builds the drawable showing [text] in [textColor]. */
        fun buildFor(text: String, textColor: Int): TextDrawable = TextDrawable(this, text, textColor)
    }

    companion object {
        private const val BORDER_WIDTH_DP = 1f

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
