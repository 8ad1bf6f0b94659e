/*
 * User choices the fragment sends to the view model's onFilterAction when an action sheet is
 * submitted.
 */
package com.garbenor.migraineapp.view.fragment.lorrador

import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import java.util.Calendar

sealed interface LorraDorAction {
  class DateRangeSelected(
    val fromCalendar: Calendar,
    val toCalendar: Calendar,
    val selectedDateRange: DatePeriodPickerDialogSelectedDateRange,
  ) : LorraDorAction

  /**
   * selectedIndex echoes the event's index, and itemIndex is the wheel row that was picked.
   */
  class AttackTypeSelected(
    val selectedIndex: Int,
    val itemIndex: Int,
  ) : LorraDorAction
}
