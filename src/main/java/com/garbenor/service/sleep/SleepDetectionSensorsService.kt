/*
 * Runs a foreground service that feeds accelerometer readings, wrapped in an AggregatingSensor, to
 * a SleepTracker listener while the user's sleep habit uses automatic detection on this device.
 * startService launches it only while the app UI is started, and onStartCommand promotes it to
 * foreground with a notification showing the habit's sleep and awake times. The other companion
 * helpers send broadcast actions that ActionBroadcastReceiver turns into start, stop, habit-update
 * or self-stop calls. That receiver is registered in onCreate and unregistered in onDestroy, so
 * these actions reach only a running instance. Tracking state lives in the lazily built
 * sensorTracker, and foregroundStarted guards promotion.
 */
package com.garbenor.service.sleep

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.Messenger
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import broadcast.BroadcastManagers
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.getSerializableExtraCompat
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.MigraineServiceFactory
import sleep.detection.SleepTracker
import logging.Logger
import app.resources.R
import app.sensing.AccelerometerSensor
import app.sensing.AggregatingSensor
import app.sensing.FlushingSensor
import app.sensing.TrackableSensor
import services.sensorstracking.AggregatedSensorData
import services.sensorstracking.SensorData
import services.sensorstracking.SensorType
import services.sleep.SleepHabit

class SleepDetectionSensorsService : Service() {

    /**
     * Set only after startForeground returns and reset in onDestroy, so each instance is promoted
     * at most once; if promotion throws it stays false and the next onStartCommand retries.
     */
    private var foregroundStarted = false
    /**
     * Shared with messenger, whose binder onBind hands to clients; it is released in onDestroy.
     */
    private val sensorDataHandler = SensorDataHandler(this)
    private val messenger = Messenger(sensorDataHandler)
    /**
     * Lazy because applicationContext cannot be used while the service object is still being
     * constructed.
     */
    private val sensorTracker by lazy {
        var sensor = FlushingSensor(AccelerometerSensor(false, applicationContext)) as TrackableSensor
        // Fall back to the plain sensor when the flushing one is not supported
        if (!sensor.isSupported) {
            sensor = AccelerometerSensor(false, applicationContext)
        }
        // The data class comes from the same SensorType, and the unchecked cast lets it fit the
        // generic constructor parameter.
        AggregatingSensor(
            SensorType.AGGREGATED_ACCELERATION_WITH_GRAVITY,
            sensor,
            60000,
            SensorType.AGGREGATED_ACCELERATION_WITH_GRAVITY.sensorDataClass
                    as Class<out AggregatedSensorData<SensorData>>
        )
    }
    private val migraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    companion object {
        /**
         * True while at least one activity of the process is in the STARTED state or later,
         * according to ProcessLifecycleOwner.
         */
        private fun isUiStarted(): Boolean {
            return ProcessLifecycleOwner.get().lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        }

        fun startService(context: Context) {
            Logger.log("startService")
            // When the UI is not started, the call does nothing and logs nothing beyond the line
            // above.
            if (isUiStarted()) {
                ContextCompat.startForegroundService(
                    context,
                    Intent(context, SleepDetectionSensorsService::class.java)
                )
            }
        }

        /**
         * Does not call Context.stopService; the running instance handles the broadcast through
         * stopSelfAndForeground.
         */
        fun stopService(context: Context) {
            Logger.log("stopService")
            BroadcastManagers.getGlobalBroadcastManager().sendBroadcast(
                context,
                Intent(Actions.STOP_SLEEP_DETECTION_SERVICE.toString())
            )
        }

        /**
         * The habit travels as the serializable extra "SLEEP_HABIT"; if it cannot be read back,
         * the service loads the habit from migraineService instead.
         */
        fun startSleepDetection(context: Context, sleepHabit: SleepHabit) {
            Logger.log("startSleepDetection")
            BroadcastManagers.getGlobalBroadcastManager()
                .sendBroadcast(
                    context,
                    Intent(Actions.START_SLEEP_DETECTION.toString()).apply {
                        putExtra("SLEEP_HABIT", sleepHabit)
                    }
                )
        }

        /**
         * Only refreshes the foreground notification text; the tracker's habit is changed only
         * through a repeated start action while tracking.
         */
        fun updateSleepHabitBroadcast(context: Context, sleepHabit: SleepHabit) {
            Logger.log("updateSleepHabit")
            BroadcastManagers.getGlobalBroadcastManager()
                .sendBroadcast(
                    context,
                    Intent(Actions.UPDATE_SLEEP_HABIT.toString()).apply {
                        putExtra("SLEEP_HABIT", sleepHabit)
                    }
                )
        }

        /**
         * Stops tracking and clears its notifications but leaves the service running in the
         * foreground.
         */
        fun stopSleepDetection(context: Context) {
            Logger.log("stopSleepDetection")
            BroadcastManagers.getGlobalBroadcastManager()
                .sendBroadcast(context, Intent(Actions.STOP_SLEEP_DETECTION.toString()))
        }
    }

    private fun cancelForegroundNotification() {
        // 5555555 is the id passed to startForeground and checked by hasForegroundNotification;
        // the tracking notification uses 55555551.
        notificationManager.cancel(5555555)
    }

    private fun buildForegroundNotification(
        sleepHabit: SleepHabit
    ): Notification {
        val clickIntent = SettingsActivity.createStartIntent(this, "sleep-tracker-running-notification-click")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // Uses the same request code 1236 and target as showTrackingNotification, so with
        // FLAG_UPDATE_CURRENT both notifications share one updated PendingIntent.
        val contentPendingIntent = PendingIntent.getActivity(
            this,
            1236,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Fills sleepTrackerRunningText with the habit's sleep and awake times, each formatted by
        // DateTimeUtils.formatTime.
        val sleepTime = getString(
            R.string.sleepTrackerRunningText,
            DateTimeUtils.formatTime(this, sleepHabit.sleepTimeCalendar.time),
            DateTimeUtils.formatTime(this, sleepHabit.awakeTimeCalendar.time)
        )
        // The same text is set as both the collapsed content and the BigTextStyle body, so the
        // expanded view shows it in full; ongoing and not auto-cancel means a tap does not dismiss
        // it.
        val groupId =
            MigraineNotificationChannelManager(this).sleepForegroundServiceNotificationBuilder()
                .setContentTitle(getString(R.string.sleepTrackerRunningTitle))
                .setContentIntent(contentPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.sleepNotificationIcon)
                .setContentText(sleepTime)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(sleepTime)
                        .setBigContentTitle(getString(R.string.sleepTrackerRunningTitle))
                )
                .build()

        return groupId
    }

    private fun hasForegroundNotification(): Boolean {
        // activeNotifications lists only this app's notifications that are still shown.
        return notificationManager.activeNotifications.any { n ->
            n.id == 5555555
        }
    }

    /**
     * Each call creates a new SleepTracker listener, so callers must avoid calling it while
     * already tracking; handleStartSleepDetection checks isTracking first.
     */
    private fun startSensorTracking(sleepHabit: SleepHabit) {
        Logger.log("Preparing sensors and start tracking")
        SleepTracker(sleepHabit).let {
            // The first check is scheduled before the listener is attached and before tracking
            // starts.
            it.scheduleNextCheck(sleepHabit)
            sensorTracker.addListener(it)
        }
        sensorTracker.startTracking()
    }

    private fun showTrackingNotification() {
        // Returns early whenever the notification with id 5555555 is shown, not the one this
        // method posts.
        if (hasForegroundNotification()) return

        val clickIntent = SettingsActivity.createStartIntent(this, "sleep-tracker-running-notification-click")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        val contentPendingIntent = PendingIntent.getActivity(
            this,
            1236,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = MigraineNotificationChannelManager(this)
            .sleepForegroundServiceNotificationBuilder()
            .setContentTitle(getString(R.string.sleepTrackingTitle))
            .setContentIntent(contentPendingIntent)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSmallIcon(R.drawable.sleepNotificationIcon)
            .setContentText(getString(R.string.sleepTrackingText))
            .build()

        // Posted under 55555551, separate from the foreground id, and cancelled in
        // stopSleepTracking.
        notificationManager.notify(55555551, notification)
    }

    /**
     * Each action string is the constant's name from toString, such as "START_SLEEP_DETECTION",
     * and the same strings are used for sending and for the IntentFilter.
     */
    private enum class Actions {
        START_SLEEP_DETECTION,
        STOP_SLEEP_DETECTION,
        UPDATE_SLEEP_HABIT,
        STOP_SLEEP_DETECTION_SERVICE
    }

    private val timeSetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reacts to ACTION_TIME_CHANGED only while tracking, asking the tracker to recompute
            // its time offset.
            if (sensorTracker.isTracking) {
                sensorTracker.computeTimeOffset()
            }
        }
    }

    private inner class ActionBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Actions not listed below are ignored.
            when (intent.action) {
                Actions.STOP_SLEEP_DETECTION_SERVICE.toString() ->
                    stopSelfAndForeground()

                Actions.START_SLEEP_DETECTION.toString() ->
                    handleStartSleepDetection(intent)

                Actions.STOP_SLEEP_DETECTION.toString() ->
                    stopSleepTracking()

                Actions.UPDATE_SLEEP_HABIT.toString() ->
                    updateNotificationForHabit(intent)
            }
        }
    }

    private val actionReceiver: ActionBroadcastReceiver = ActionBroadcastReceiver()

    /**
     * Loads the habit synchronously, posts the foreground notification and then promotes with the
     * health service type under the same id. An exception, such as a null habit hitting !! or
     * startForeground being refused, is logged and leaves foregroundStarted false.
     */
    private fun startForegroundTracking() {
        if (foregroundStarted) {
            return
        }
        try {
            Logger.log("Starting as foreground service")
            val habit = migraineService.findSleepHabit()
            val notification = buildForegroundNotification(habit!!)
            notificationManager.notify(5555555, notification)
            startForeground(
                5555555,
                buildForegroundNotification(habit),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            )
            foregroundStarted = true
        } catch (e: Exception) {
            MainApplication.logException(SleepDetectionSensorsService::class.java.simpleName, e)
        }
    }

    private fun handleStartSleepDetection(intent: Intent) {
        Logger.log("Starting sleep tracking")
        // Compared with the habit's deviceId so that only the device named in the habit tracks
        // sleep.
        val deviceId = DeviceInfo.getDeviceInfoFetcher(this).deviceId
        val sleepHabit = intent.getSerializableExtraCompat(
            "SLEEP_HABIT",
            SleepHabit::class.java
        ) ?: migraineService.findSleepHabit()

        // Three outcomes: automatic detection on this device while not tracking starts tracking
        // and posts the tracking notification, and while tracking hands the new habit to the
        // SleepTracker; for any other habit, such as one with automatic detection off, the whole
        // service stops.
        if (sleepHabit.isAutomaticSleepDetection && deviceId == sleepHabit.deviceId) {
            if (!sensorTracker.isTracking) {
                startSensorTracking(sleepHabit!!)
                showTrackingNotification()
            } else {
                updateSleepHabit(sleepHabit!!)
            }
        } else {
            stopSelfAndForeground()
        }
    }

    /**
     * Tracking and its notifications are cleared first, then the foreground notification is
     * removed, then the service stops itself.
     */
    private fun stopSelfAndForeground() {
        Logger.log("Stopping service")
        stopSleepTracking()
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun stopSleepTracking() {
        Logger.log("Stopping sleep tracking")
        // When nothing is tracking, this does nothing, and both notifications stay as they are.
        if (sensorTracker.isTracking) {
            sensorTracker.stopTracking()
            cancelForegroundNotification()
            notificationManager.cancel(55555551)
        }
    }

    private fun updateNotificationForHabit(intent: Intent) {
        // Updates are dropped unless the foreground notification is currently shown.
        if (!hasForegroundNotification()) return

        val sleepHabit = intent.getSerializableExtraCompat(
            "SLEEP_HABIT",
            SleepHabit::class.java
        ) ?: migraineService.findSleepHabit()

        val notification = buildForegroundNotification(sleepHabit!!)
        notificationManager.notify(5555555, notification)
    }

    /**
     * Finds the SleepTracker added in startSensorTracking and updates its habit; if there is no
     * such listener, nothing happens.
     */
    private fun updateSleepHabit(sleepHabit: SleepHabit) {
        Logger.log("Updating sleep habit")
        (sensorTracker.findListener(SleepTracker::class.java) as SleepTracker?)?.updateHabit(sleepHabit)
    }

    override fun onBind(intent: Intent): IBinder? {
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()
        Logger.log("onCreate")
        // The time-changed receiver is exported so it can receive the system broadcast, while the
        // action receiver below is not exported and gets only this app's actions.
        BroadcastManagers.getGlobalBroadcastManager()
            .registerReceiver(
                this,
                timeSetReceiver,
                IntentFilter(Intent.ACTION_TIME_CHANGED),
                ContextCompat.RECEIVER_EXPORTED
            )
        BroadcastManagers.getGlobalBroadcastManager()
            .registerReceiver(
                this,
                actionReceiver,
                IntentFilter().apply {
                    addAction(Actions.STOP_SLEEP_DETECTION_SERVICE.toString())
                    addAction(Actions.START_SLEEP_DETECTION.toString())
                    addAction(Actions.STOP_SLEEP_DETECTION.toString())
                    addAction(Actions.UPDATE_SLEEP_HABIT.toString())
                },
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
    }

    override fun onDestroy() {
        Logger.log("onDestroy")
        // Tracking stops before the receivers are unregistered and the handler is released, so no
        // tracking remains after destruction.
        stopSleepTracking()
        BroadcastManagers.getGlobalBroadcastManager().unregisterReceiver(this, timeSetReceiver)
        BroadcastManagers.getGlobalBroadcastManager().unregisterReceiver(this, actionReceiver)
        sensorDataHandler.release()
        foregroundStarted = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.log("onStartCommand: intent - $intent")
        startForegroundTracking()
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which leads back here and to promotion again.
        return START_REDELIVER_INTENT
    }
}
