package app.window

import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Needs API R; density is read from the window's current metrics on API 34 and later,
 * and from the resources' display metrics before that.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal object WindowMetricsDensityHelper : DensityHelper {

    override fun getDensity(context: Context): Float =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.getSystemService(WindowManager::class.java).currentWindowMetrics.density
        } else {
            context.resources.displayMetrics.density
        }
}
