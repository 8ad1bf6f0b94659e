/*
 * Checks Health Connect availability and permissions, and reads records of a given type over a
 * time window. The client is created only when first needed. Every permission query asks the
 * client afresh. readRecords first checks availability and read permission through canReadRecord,
 * and calls the client only when both pass. getAvailability lives on the companion, so callers can
 * check status with just a Context.
 */
package com.garbenor.service.healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MenstruationPeriodRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import logging.Logger
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass

class HealthConnectManager(private val context: Context) {
  /**
   * Lazy, so getOrCreate runs only when a client is first needed, and the same client is reused
   * after that.
   */
  private val healthConnectClientLazy =
      lazy { HealthConnectClient.getOrCreate(context) }

  private suspend fun canReadRecord(rec: KClass<out Record>): Boolean {
    // Availability is checked first, and && short-circuits, so an unavailable SDK skips the
    // permission lookup and never creates the client.
    return isSdkAvailable() && hasPermission(HealthPermission.getReadPermission(rec))
  }

  private val healthConnectClient: HealthConnectClient
    get() = healthConnectClientLazy.value

  suspend fun getGrantedPermissions(): Set<String> {
    // Any exception is logged and turned into an empty set, so the methods below treat a failure
    // as nothing granted.
    return try {
      healthConnectClient.permissionController.getGrantedPermissions()
    } catch (e: Exception) {
      Logger.e(e)
      emptySet()
    }
  }

  suspend fun getNotGrantedPermissions(): Set<String> {
    val granted = getGrantedPermissions()
    // Example: if only the sleep and hydration permissions are granted, this returns the other
    // three read permissions.
    return requiredPermissions.filterNot { it in granted }.toSet()
  }

  suspend fun hasAllPermissions(): Boolean {
    // An empty granted set, including one produced by an error, always gives false here because
    // requiredPermissions is never empty.
    return getGrantedPermissions().containsAll(requiredPermissions)
  }

  suspend fun hasPermission(permission: String): Boolean {
    return getGrantedPermissions().contains(permission)
  }

  // SDK status 3 means Health Connect is installed and available
  fun isSdkAvailable(): Boolean {
    return HealthConnectClient.getSdkStatus(context) == 3
  }


  suspend fun <T : Record> readRecords(rec: KClass<T>, from: Instant, to: Instant): List<T> {
    Logger.log("read ${rec.simpleName} from $from to $to")
    // An unavailable SDK or a missing permission returns the same empty list as a range with no
    // records.
    if (!canReadRecord(rec)) {
      return emptyList()
    }

    val request =
        ReadRecordsRequest(
            recordType = rec,
            timeRangeFilter = TimeRangeFilter.between(from, to))

    // This call has no try, so exceptions from the client reach the caller, unlike
    // getGrantedPermissions.
    val response = healthConnectClient.readRecords(request)
    Logger.log("${rec.simpleName}: ${response.records}")
    return response.records
  }

  companion object {
    /**
     * Read permissions for the five record types that the permission checks above compare against.
     */
    val requiredPermissions =
        setOf(
            HealthPermission.getReadPermission(SleepSessionRecord::class),
            HealthPermission.getReadPermission(ExerciseSessionRecord::class),
            HealthPermission.getReadPermission(HydrationRecord::class),
            HealthPermission.getReadPermission(MenstruationPeriodRecord::class),
            HealthPermission.getReadPermission(HeartRateVariabilityRmssdRecord::class))

    fun getAvailability(context: Context): HealthConnectAvailability {
      return when (HealthConnectClient.getSdkStatus(context)) {
        3 ->
            HealthConnectAvailability.INSTALLED
        1 -> HealthConnectAvailability.NOT_SUPPORTED
        else -> HealthConnectAvailability.NOT_INSTALLED
      }
    }
  }
}
