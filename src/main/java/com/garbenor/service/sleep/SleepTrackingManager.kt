/*
 * Starts or stops background sleep detection according to a SleepHabit. Tracking starts only when
 * automatic detection is on, the habit belongs to this device and notification permission is
 * granted; otherwise the service is stopped. On start it launches the service and binds once to
 * learn when the service is up. It then unbinds and either begins detection at once, if the
 * schedule says it is sleep time, or leaves the service simply started. A start alarm is scheduled
 * either way, and existing alarms are cancelled first on every call.
 */
package com.garbenor.service.sleep

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.isNotificationPermissionGranted
import app.sleep2.SleepScheduleCalculator
import services.sleep.SleepHabit
import java.util.Calendar

object SleepTrackingManager {
    /**
     * This is non-null while a bind is pending, and later calls reuse it instead of creating
     * another connection.
     */
    private var boundConnection: ServiceConnection? = null

    @JvmStatic
    fun startSleepTrackingIfNeeded(sleepHabit: SleepHabit) {
        // Alarms are cleared first so that alarms from an earlier call do not remain alongside the
        // new one.
        SleepServiceAlarmReceiver.cancelAlarms()
        val context: Context = MainApplication.getApplication()
        val deviceId = DeviceInfo.getDeviceInfoFetcher(context).deviceId
        if (sleepHabit.isAutomaticSleepDetection && deviceId == sleepHabit.deviceId && context.isNotificationPermissionGranted()) {
            SleepDetectionSensorsService.startService(context)
            if (boundConnection == null) {
                boundConnection = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        // The binding only signals that the service is running, so it is released
                        // at once.
                        boundConnection?.let {
                            context.unbindService(it)
                            boundConnection = null
                        }
                        val calendar: Calendar = Calendar.getInstance()
                        if (SleepScheduleCalculator.isSleepTime(sleepHabit, calendar, true)) {
                            SleepDetectionSensorsService.startSleepDetection(context, sleepHabit)
                        } else {
                            SleepDetectionSensorsService.startService(context)
                        }
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        boundConnection = null
                    }

                }
            }
            boundConnection?.let {
                val serviceIntent = Intent(context, SleepDetectionSensorsService::class.java)
                context.bindService(serviceIntent, it, Context.BIND_AUTO_CREATE)
            }
            // The start alarm is scheduled whether or not detection began immediately.
            SleepServiceAlarmReceiver.scheduleStartAlarm(sleepHabit)
        } else {
            SleepDetectionSensorsService.stopService(context)
        }
    }

    @JvmStatic
    fun stopSleepTracking() {
        SleepServiceAlarmReceiver.cancelAlarms()
        val context: Context = MainApplication.getApplication()
        SleepDetectionSensorsService.stopService(context)
    }
}
