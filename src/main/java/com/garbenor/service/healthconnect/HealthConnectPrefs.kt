/*
 * Stores Health Connect sync state in the "healthConnectPref" preferences file. It keeps a
 * timestamp for each record type, the last sync time, a permission snapshot string and a connected
 * flag. Each setter writes one value through the core-ktx edit extension, which applies
 * asynchronously by default. Record timestamps use fixed keys from getRecordTypeKey. Values never
 * stored read back as epoch 0, null, null and false.
 */
package com.garbenor.service.healthconnect

import android.content.Context
import androidx.core.content.edit
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MenstruationPeriodRecord
import androidx.health.connect.client.records.SleepSessionRecord
import com.garbenor.android.common.SharedPreferencesStore
import java.time.Instant
import java.util.Date
import kotlin.reflect.KClass

class HealthConnectPrefs(context: Context) : SharedPreferencesStore(context) {
  companion object {
    private const val LAST_SYNC = "LAST_SYNC"
    private const val PERMISSION_SNAPSHOT = "PERMISSION_SNAPSHOT"
    private const val IS_CONNECTED = "IS_CONNECTED"
  }

  /**
   * Both getLastModifiedTime and setLastModifiedTime go through this, so either one throws
   * IllegalArgumentException for any class outside these five, for example HeartRateRecord.
   */
  private fun getRecordTypeKey(recordClass: KClass<*>): String {
    return when (recordClass) {
      SleepSessionRecord::class -> "sleep_session"
      MenstruationPeriodRecord::class -> "menstruation_period"
      ExerciseSessionRecord::class -> "exercise_session"
      HydrationRecord::class -> "hydration"
      HeartRateVariabilityRmssdRecord::class -> "heart_rate_variability"
      else -> throw IllegalArgumentException("Unsupported record type: ${recordClass.simpleName}")
    }
  }

  override val preferencesName: String get() {
    return "healthConnectPref"
  }

  fun getLastModifiedTime(recordClass: KClass<*>): Instant {
    // A type that has never been saved defaults to 0L and reads back as Instant.EPOCH.
    return Instant.ofEpochMilli(preferences.getLong(getRecordTypeKey(recordClass), 0L))
  }

  fun getLastSyncDate(): Date? {
    // -1L marks "never synced"; setLastSyncDate writes it for null, so storing null reads back as
    // null.
    val lastSyncMillis = preferences.getLong(LAST_SYNC, -1L)
    return if (lastSyncMillis == -1L) null else Date(lastSyncMillis)
  }

  fun getPermissionSnapshot(): String? {
    return preferences.getString(PERMISSION_SNAPSHOT, null)
  }

  fun isConnected(): Boolean {
    return preferences.getBoolean(IS_CONNECTED, false)
  }

  fun setConnected(value: Boolean) {
    preferences.edit { putBoolean(IS_CONNECTED, value) }
  }

  fun setLastModifiedTime(recordClass: KClass<*>, value: Instant) {
    preferences.edit { putLong(getRecordTypeKey(recordClass), value.toEpochMilli()) }
  }

  fun setLastSyncDate(value: Date?) {
    // A null Date is stored as the -1L sentinel that getLastSyncDate turns back into null.
    preferences.edit { putLong(LAST_SYNC, value?.time ?: -1L) }
  }

  fun setPermissionSnapshot(value: String?) {
    // In SharedPreferences, putString with null removes the key, so getPermissionSnapshot then
    // returns null.
    preferences.edit { putString(PERMISSION_SNAPSHOT, value) }
  }
}
