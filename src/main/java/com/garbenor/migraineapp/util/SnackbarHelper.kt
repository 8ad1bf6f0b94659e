/*
 * Shows a long, rounded, elevated snackbar over the content view of whichever activity
 * MainApplication reports as current. Nothing is shown while the app is in the background or when
 * the message is blank. Any exception while building or showing the snackbar is logged instead of
 * thrown.
 */
package com.garbenor.migraineapp.util

import android.view.View
import android.view.ViewGroup
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import app.resources.R
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.snackbar.Snackbar
import com.garbenor.migraineapp.controller.MainApplication

object SnackbarHelper {
    fun showSnackbar(message: String) {
        if (!MainApplication.isInForeground() || message.isBlank()) return

        try {
            val activity = MainApplication.getCurrentActivity()
            val rootView = activity?.findViewById<View>(android.R.id.content)

            // With no current activity or no content view, the message is dropped without notice.
            if (rootView == null) return

            val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)

            snackbar.view.apply {
                // The cast expects the snackbar view to have margin-capable layout params; if it
                // fails, the catch below logs the error.
                val params = layoutParams as ViewGroup.MarginLayoutParams
                // Margins are raw pixels, not dp: 32 on the left, right and bottom, and none on
                // top.
                params.setMargins(32, 0, 32, 32)
                layoutParams = params

                // The default background is replaced by this drawable, which gets 16 px corners,
                // the snackbarBackground color and 12 px elevation.
                val shapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context)
                shapeDrawable.shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setAllCornerSizes(16f)
                    .build()
                shapeDrawable.setFillColor(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.snackbarBackground)
                    )
                )
                shapeDrawable.setElevation(12f)
                background = shapeDrawable
            }

            snackbar.setTextMaxLines(5)
            snackbar.setDuration(Snackbar.LENGTH_LONG)
            snackbar.show()
        } catch (e: Exception) {
            MainApplication.logException(SnackbarHelper::class.java.simpleName, e)
        }
    }
}
