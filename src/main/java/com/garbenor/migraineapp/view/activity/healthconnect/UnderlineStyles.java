/*
 * Sets the underline color field directly on a given TextPaint.
 */
package com.garbenor.migraineapp.view.activity.healthconnect;

import android.text.TextPaint;

public abstract class UnderlineStyles {

	public static void setUnderlineColor(final TextPaint paint, final int color) {
		paint.underlineColor = color;
	}
}
