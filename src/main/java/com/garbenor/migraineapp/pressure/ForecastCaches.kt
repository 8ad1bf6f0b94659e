/*
 * Holds two lazily created caches of forecast day lists, one for pressure and one for humidity,
 * each built by MBCache.Factory with file storage under the application context.
 */
package com.garbenor.migraineapp.pressure

import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.weather.HumidityDayViewModel
import com.garbenor.service.cache.MBCache
import com.google.gson.reflect.TypeToken

/**
 * The last built pressure and humidity day lists, kept in memory and on file.
 */
object ForecastCaches {

    /**
     * Created on first access, so MainApplication.getAppContext() must already be set by then.
     */
    @JvmStatic
    val pressureCache: MBCache<String, List<PressureDayViewModel>> by lazy {
        MBCache.Factory.createWithFileCache(MainApplication.getAppContext(), PressureDaysTypeToken())
    }

    @JvmStatic
    val humidityCache: MBCache<String, List<HumidityDayViewModel>> by lazy {
        MBCache.Factory.createWithFileCache(MainApplication.getAppContext(), HumidityDaysTypeToken())
    }

    /**
     * A Gson TypeToken subclass keeps the generic list element type at run time, which a plain
     * List class would lose when the file is read back.
     */
    private class PressureDaysTypeToken : TypeToken<List<PressureDayViewModel>>()

    private class HumidityDaysTypeToken : TypeToken<List<HumidityDayViewModel>>()
}
