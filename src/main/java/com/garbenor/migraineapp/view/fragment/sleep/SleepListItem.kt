/*
 * Defines the closed set of row kinds for the sleep list, so a `when` over them must handle every
 * case: three singleton rows with no data, a month group header, a wrapped sleep record and a
 * date-only row.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import com.garbenor.migraineapp.view.adapter.grouping.SectionKey
import com.garbenor.service.sleep.SleepRecordWrapper
import java.util.Date

sealed interface SleepListItem {
    data object HeaderItem : SleepListItem
    data object TrimmedDataItem : SleepListItem
    data object IncompleteHeaderItem : SleepListItem
    data class GroupHeaderItem(
        val monthGrouping: SectionKey
    ) : SleepListItem
    data class SleepItem(
        val sleepGroup: SleepRecordWrapper,
    ) : SleepListItem
    data class MissedSleepItem(
        val date: Date
    ) : SleepListItem
}
