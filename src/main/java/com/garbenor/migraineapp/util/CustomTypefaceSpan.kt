package com.garbenor.migraineapp.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Style-aware replacement for TypefaceSpan from Android.
 */
class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    /**
     * Apply the Typeface to the given Paint with custom Style.
     *
     * @param paint the Paint to apply the Typeface to.
     */
    private fun applyStyle(paint: Paint) {
        // A paint with no typeface is treated as normal style.
        val oldStyle = paint.typeface?.style ?: 0
        // Styles the paint wants but the new typeface lacks are simulated. For example, bold text
        // with a regular typeface gets fake bold.
        val fakeStyle = oldStyle and typeface.style.inv()

        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fakeStyle and Typeface.ITALIC != 0) {
            // A negative skew slants glyphs right to imitate italic.
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }

    override fun updateDrawState(drawState: TextPaint) {
        applyStyle(drawState)
    }

    /**
     * Measuring with the same style as drawing keeps measured widths equal to the drawn text.
     */
    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint)
    }

}
