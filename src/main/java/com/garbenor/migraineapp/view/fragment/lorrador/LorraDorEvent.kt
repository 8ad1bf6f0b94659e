/*
 * Requests the view model emits for the fragment to act on: open a selector sheet, start the
 * advanced-report export, show a message dialog, or do nothing.
 */
package com.garbenor.migraineapp.view.fragment.lorrador

import com.garbenor.migraineapp.view.model.AttackTypeFilterItem
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import java.util.Calendar
import java.util.Date

sealed interface LorraDorEvent {

  object NoOp : LorraDorEvent

  object ExportAdvancedReports : LorraDorEvent

  /**
   * If selectedIndex is out of range, the fragment preselects the first item instead.
   */
  class AttackTypeSelection(
    val attackTypeFilterItems: List<AttackTypeFilterItem>,
    val selectedIndex: Int,
  ) : LorraDorEvent

  class DatePeriodSelection(
    val fromCalendar: Calendar,
    val toCalendar: Calendar,
    val date: Date?,
    val selectedDateRange: DatePeriodPickerDialogSelectedDateRange,
  ) : LorraDorEvent

  class ShowMessage(val messageResId: Int) : LorraDorEvent
}
