/*
 * Single-method interface for reading a window's bounds as a Rect, with a factory that picks the
 * implementation by API level.
 */
package app.window

import android.content.Context
import android.graphics.Rect
import android.os.Build

internal fun interface WindowBoundsProvider {
    fun getWindowBounds(context: Context): Rect

    companion object {
        val factory = Factory
    }

    object Factory {
        private val TAG: String = WindowBoundsProvider::class.java.simpleName

        fun select(): WindowBoundsProvider =

            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Api30BoundsProvider

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> Api29BoundsProvider

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Api28BoundsProvider

                else -> BaseBoundsProvider
            }
    }
}
