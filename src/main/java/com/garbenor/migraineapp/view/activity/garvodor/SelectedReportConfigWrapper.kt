package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.util.ExportedReportType
import java.util.concurrent.TimeUnit

/**
 * One report of the sharing screen: whether it is shared, and with which configuration.
 */
data class SelectedReportConfigWrapper(
    val isEnabled: Boolean,
    val config: SelectedReportConfig
) {
    companion object {
        private const val DEFAULT_TIME_RANGE_DAYS = 90L

        /**
         * The last DEFAULT_TIME_RANGE_DAYS days up to now, with no attack type filter and no
         * optional sections requested.
         */
        fun createDefault(reportType: ExportedReportType, enabled: Boolean): SelectedReportConfigWrapper {
            val now = System.currentTimeMillis()
            val config = SelectedReportConfig(
                dateRangeMode = 0,
                timestampFrom = now - TimeUnit.DAYS.toMillis(DEFAULT_TIME_RANGE_DAYS),
                timestampTo = now,
                attackTypeNameId = null,
                includeNotes = null,
                includeHeathEvents = null,
                includeMidasScore = if (reportType == ExportedReportType.MIGRAINE_IMPACT_REPORT) true else null
            )
            return SelectedReportConfigWrapper(isEnabled = enabled, config = config)
        }
    }
}
