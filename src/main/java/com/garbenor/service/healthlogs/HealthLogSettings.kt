/*
 * Keeps one boolean, whether the bottom sheet is shown, in the preferences file named by
 * preferencesName; reads return true until a value has been stored.
 */
package com.garbenor.service.healthlogs

import android.content.Context
import androidx.core.content.edit
import com.garbenor.android.common.SharedPreferencesStore

class HealthLogSettings(context: Context) : SharedPreferencesStore(context) {
  override val preferencesName: String get() {
    return "health_log_settings"
  }

  var showBottomSheet: Boolean
    get() = preferences.getBoolean(PREF_SHOW_BOTTOM_SHEET, true)
    set(value) {
      // The KTX edit block applies rather than commits by default, so the disk write is queued
      // while later reads already see the new value.
      preferences.edit { putBoolean(PREF_SHOW_BOTTOM_SHEET, value) }
    }

  companion object {
    private const val PREF_SHOW_BOTTOM_SHEET = "show_bottom_sheet"
  }
}
