package com.garbenor.migraineapp.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives activities a base context whose resources follow the app's current locale. */
object LocalizedContextFactory {

    @JvmStatic
    fun wrap(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.getDefault())
        return context.createConfigurationContext(configuration)
    }
}
