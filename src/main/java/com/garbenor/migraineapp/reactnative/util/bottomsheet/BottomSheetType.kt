package com.garbenor.migraineapp.reactnative.util.bottomsheet

/**
 * Lists the bottom sheet kinds and maps each one to a shared preferences key string.
 */
enum class BottomSheetType {
    DAILY_POLL,
    PRESSURE_VARIATION_FORECAST,
    TREATMENT_MANAGER,
    MEDICATION_REMINDERS,
    DOCTOR_APPOINTMENT,
    MB_PLUS,
    MIGRAINE_RISK,
    HOME_SETTINGS,
    TRIGGER_TRACKER,
    JOURNEY;

    /**
     * Only HOME_SETTINGS reaches the else branch, so it alone has a null key and callers must
     * handle that case. Every other constant maps to its own fixed string.
     */
    val sharedPreferencesKey: String?
        get() =
            when (this) {
                DAILY_POLL -> "SHOW_TAYLOR_POLL_CARD"
                PRESSURE_VARIATION_FORECAST -> "SHOW_PRESSURE_FORECAST_CARD"
                TREATMENT_MANAGER -> "SHOW_TREATMENT_MANAGER_CARD"
                MEDICATION_REMINDERS -> "SHOW_MEDICATION_REMINDERS_CARD"
                DOCTOR_APPOINTMENT -> "SHOW_DOCTOR_APPOINTMENT_CARD"
                MB_PLUS -> "SHOW_PEXTERNAL_PRODUCT_CARDS"
                MIGRAINE_RISK -> "SHOW_MIGRAINE_RISK_CARD"
                TRIGGER_TRACKER -> "SHOW_TRIGGER_TRACKER_CARD"
                JOURNEY -> "SHOW_JOURNEY_CARD"
                else -> null
            }
}
