/*
 * Bundles a from/to range in milliseconds with the chosen date-range kind and attack filter; as a
 * data class, two instances are equal only when all four fields match.
 */
package com.garbenor.migraineapp.view.model.lorrador

import com.garbenor.migraineapp.view.model.AttackTypeFilter
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange

internal data class LorraDorTimeAndFilter(
        val fromMillis: Long,
        val toMillis: Long,
        val dateRangeType: DatePeriodPickerDialogSelectedDateRange,
        val filter: AttackTypeFilter
)
