package com.garbenor.migraineapp.util

import android.content.Context
import android.os.PowerManager

object BatteryOptimizationUtils {
    /** True when the user has exempted this app from battery optimizations. */
    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
