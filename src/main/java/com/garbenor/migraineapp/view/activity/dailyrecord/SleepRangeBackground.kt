/*
 * Cuts a slice out of the sleep range background so that it begins near a given start time, on a
 * chart whose origin is 06:00. The drawable becomes a bitmap once. The last slice is cached with
 * its timestamp, so a repeated call with the same millis returns the same Bitmap.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.toMinutesOfDay
import java.util.Calendar

/**
 * Use to extract a range section of the sleep time range background according
 * to the start time.
 */
class SleepRangeBackground(context: Context) {

    /**
     * Construction fails with IllegalStateException if the drawable cannot be loaded.
     */
    private val background: Bitmap = ContextCompat.getDrawable(context, R.drawable.sleepTimeRangeBackground)?.toBitmap()
        ?: throw IllegalStateException("Sleep time range background not found")

    private var cachedBitmap: Bitmap? = null
    private var cachedTimeMillis: Long = 0
    private val edgePadding =
        context.resources.getDimensionPixelSize(R.dimen.sleepRangeEdgePadding)

    fun getBitmapForTime(时间millis: Long): Bitmap {
        if (cachedBitmap != null && cachedTimeMillis == 时间millis) {
            return requireNotNull(cachedBitmap)
        }
        cachedTimeMillis = 时间millis
        val startTimeCalendar = Calendar.getInstance().apply {
            timeInMillis = 时间millis
        }
        val startMinutesOfDay = startTimeCalendar.toMinutesOfDay()
        // The background starts at 06:00 (360 min).
        val startMinutesInChart = startMinutesOfDay
            .let { if (it - 360 < 0) it + 1080 else it - 360 } // [0,1439]
        // Each minute maps to width/3600 pixels; for 07:00, which is 60 minutes into the chart, a
        // 3600 px bitmap gives a start of 60 px less the padding.
        val startPixelX = (startMinutesInChart * background.width / 60 / 60) - edgePadding
        // Always fixed the range based on 24 hours
        val rangeWidth =
            (24 * 60 * background.width / 60 / 60) + (edgePadding * 2)
        // Clamped so the slice never starts left of the bitmap and is never wider than it.
        val startX = startPixelX.coerceAtLeast(0)
        val width = rangeWidth.coerceAtMost(background.width)
        try {
            cachedBitmap = Bitmap.createBitmap(background, startX, 0, width, background.height)
        } catch (e: Exception) {
            MainApplication.logException(SleepRangeBackground::class.java.simpleName, e)
        }
        return requireNotNull(cachedBitmap)
    }
}
