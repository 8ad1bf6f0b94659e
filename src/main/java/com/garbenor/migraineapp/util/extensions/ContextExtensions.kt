/*
 * Small extensions used across the app: typed system-service lookups, checks of connectivity and
 * notification permission, and access to the running React Native context. There are also reads
 * from bundles and intents that work on old and new Android versions, and checks of dates and
 * strings. Each helper is stateless and reads the default locale, time zone or device state at the
 * moment it is called.
 */
package com.garbenor.migraineapp.util.extensions

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.garbenor.android.common.DeviceInfo
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A null service makes this non-null cast throw instead of returning null.
 */
fun Context.getAlarmManager(): AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

fun Context.getNotificationManager(): NotificationManager =
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

fun Context.isOnline(): Boolean = DeviceInfo.getDeviceInfoFetcher(this).isOnline

/** The running React Native context of the app, or null while none has been created. */
fun Context.reactContextOrNull(): ReactContext? =
    (applicationContext as? ReactApplication)?.reactNativeHost?.reactInstanceManager?.currentReactContext

/**
 * From API 33 the typed lookup checks the class. Older versions use the deprecated untyped lookup
 * and an unchecked cast.
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> Bundle.getSerializableCompat(key: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(key, clazz)
    else getSerializable(key) as? T

@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> Intent.getSerializableExtraCompat(name: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializableExtra(name, clazz)
    else getSerializableExtra(name) as? T

/**
 * Compares year and day of year in the default time zone. For example, 1 January of last year has
 * the same day of year as 1 January now, but its year differs, so it is not today.
 */
fun Date.isToday(): Boolean {
    val today = Calendar.getInstance()
    val day = Calendar.getInstance().apply { time = this@isToday }
    return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
        today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
}

/**
 * Surrounding whitespace is ignored, so " 12.5 " and "1e3" count while "" and "abc" do not.
 */
fun String.isNumber(): Boolean = trim().toDoubleOrNull() != null

/** An ISO 8601 date-time such as 2024-05-01T10:15:30Z or 2024-05-01T10:15:30.000+02:00. */
fun String.isIsoDateTime(): Boolean {
    // The patterns are tried in order. XXX accepts Z or an offset such as +02:00, and the last
    // pattern takes a time with no zone.
    val patterns = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss")
    return patterns.any { pattern ->
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13. A new formatter
            // for each attempt means no SimpleDateFormat instance is shared between threads.
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(trim()) != null
        } catch (e: ParseException) {
            false
        }
    }
}

/**
 * Weeks follow the default locale's first day of week, so the same two dates can share a week
 * under a Monday-start locale but not under a Sunday-start one.
 */
fun Date.isThisWeek(): Boolean {
    val now = Calendar.getInstance()
    val day = Calendar.getInstance().apply { time = this@isThisWeek }
    // The week's own year: the days of a week that spans New Year share it.
    return now.weekYear == day.weekYear &&
        now.get(Calendar.WEEK_OF_YEAR) == day.get(Calendar.WEEK_OF_YEAR)
}

/**
 * Reports the app-wide notification switch, not whether any single channel is enabled.
 */
fun Context.isNotificationPermissionGranted(): Boolean =
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()

/** The double stored under [key], or null when the bundle holds no value for it. */
fun Bundle.getDoubleOrNull(key: String): Double? = if (containsKey(key)) getDouble(key) else null
