/*
 * Static factory that builds an Android BulletSpan from gap width, color and bullet radius.
 */
package com.garbenor.migraineapp.view.activity.healthconnect;

import android.text.style.BulletSpan;

public abstract class BulletSpans {

	public static BulletSpan createBulletSpan(final int gapWidth, final int color, final int bulletRadius) {
		return new BulletSpan(gapWidth, color, bulletRadius);
	}
}
