package com.garbenor.migraineapp.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewBitmapUtils {

    /**
     * Draws the view, as laid out, onto a bitmap of its size filled first with backgroundColor.
     */
    @JvmStatic
    fun convertViewToBitmap(view: View, backgroundColor: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        view.draw(canvas)
        return bitmap
    }
}
