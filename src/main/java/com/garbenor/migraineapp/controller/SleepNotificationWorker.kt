/*
 * Posts a notification for a detected sleep from a background WorkManager job. enqueue schedules a
 * single run with the given Data, and doWork reads the sleep's start, end and event id from that
 * data. It formats both times in the device's time format and builds a notification on the
 * auto-detection channel whose tap opens the daily record.
 */
package com.garbenor.migraineapp.controller

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.text.format.DateFormat
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import java.util.Date

/**
 * Posts the notification of a sleep found by automatic sleep detection (SleepTracker records it and
 * enqueues this); its tap opens that sleep in the daily record, which cancels the notification.
 */
class SleepNotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Work without the detection flag still returns success, so WorkManager neither retries it
        // nor posts anything.
        if (!inputData.getBoolean("BUNDLE_NEW_SLEEP_DETECTION", false)) return Result.success()
        val format = DateFormat.getTimeFormat(applicationContext)
        // A missing time defaults to 0, which formats as the epoch instant shown in the local time
        // zone.
        val start = format.format(Date(inputData.getLong("BUNDLE_SLEEP_START_TIME", 0)))
        val end = format.format(Date(inputData.getLong("BUNDLE_SLEEP_END_TIME", 0)))
        // The notification id also serves as the request code, so FLAG_UPDATE_CURRENT puts the
        // newest event id into the one shared pending intent. FLAG_IMMUTABLE keeps other apps from
        // changing its extras.
        val intent = PendingIntent.getActivity(applicationContext, NOTIFICATION_ID,
            DailyRecordActivity.createStartIntent(applicationContext, inputData.getString("BUNDLE_SLEEP_EVENT_ID"), NOTIFICATION_ID, null),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = MigraineNotificationChannelManager(applicationContext)
            .getNotificationBuilder(MigraineNotificationChannelManager.CHANNEL_ID_SLEEP_AUTO_DETECTION)
            .setSmallIcon(R.mipmap.ic_notification)
            .setContentTitle(applicationContext.getString(R.string.sleep_detected_title))
            .setContentText(applicationContext.getString(R.string.sleep_detected_text, start, end))
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .notify(NOTIFICATION_ID, notification)
        return Result.success()
    }

    companion object {
        /**
         * Every sleep notification uses this one fixed id, so a new notification replaces one that
         * is still showing.
         */
        private const val NOTIFICATION_ID = 1_000_001

        @JvmStatic
        fun enqueue(context: Context, data: Data) {
            // Each call enqueues a separate, unnamed one-time request, so two calls give two runs,
            // and the second notification replaces the first.
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequestBuilder<SleepNotificationWorker>().setInputData(data).build())
        }
    }
}
