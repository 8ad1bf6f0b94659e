package app.window

import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Needs API R; density is read from the window's current metrics.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal object WindowMetricsDensityHelper : DensityHelper {

    override fun getDensity(context: Context): Float =
        context.getSystemService(WindowManager::class.java).currentWindowMetrics.density
}
