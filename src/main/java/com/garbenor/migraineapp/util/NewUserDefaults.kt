package com.garbenor.migraineapp.util

import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import services.common.MeasurementSystem

/**
 * The settings a user starts with right after sign-up. The sign-up handler then switches the
 * units to imperial for a US locale; every other locale keeps the metric default set here.
 */
object NewUserDefaults {

    @JvmStatic
    fun applyDefaults() {
        SettingsRepositoryFactory.instance.edit(true) {
            putString("UNIT_OF_MEASUREMENT", MeasurementSystem.METRIC.toString())
        }
    }
}
