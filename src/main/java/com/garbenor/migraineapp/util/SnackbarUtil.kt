/*
 * Shows long-duration snackbars that warn about overlapping sleep or migraine records and, when
 * tapped, open the other record. Both public methods give showSnackbar a click listener, and
 * showSnackbar styles and shows the bar. On a tap, the listener launches a coroutine on the main
 * dispatcher. It loads the events in the current event's time span on the IO dispatcher, takes the
 * first one whose clientId differs, and navigates to it. If no such event exists, the tap does
 * nothing.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.util.ActivityHost
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import app.migraine.wizard.MigraineWizardIntents
import app.resources.R
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.migraine.MigraineEvent
import services.sleep.SleepEvent

object SnackbarUtil : CoroutineScope {

    /**
     * The main dispatcher lets the launched click handlers start activities once their IO lookups
     * have returned.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private suspend fun findMigrainesInPeriod(startTime: Date, endTime: Date): List<MigraineEvent> = withContext(Dispatchers.IO) {
        MigraineServiceFactory.migraineService.findMigrainesInPeriod(startTime, endTime, false)
    }

    // First sleep event in the same period that is not the current one
    private suspend fun getFirstOverlappingEvent(currentEvent: SleepEvent): SleepEvent? = withContext(Dispatchers.IO) {
        // Returns null when the period holds nothing or only the current event itself.
        MigraineServiceFactory.migraineService.findSleepInPeriod(currentEvent.startTime, currentEvent.endTime)
                        .find { it.clientId != currentEvent.clientId }
    }

    private fun showSnackbar(activity: Activity, message: String, listener: View.OnClickListener?) {
        // The bar is anchored to the activity's content root view.
        var snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        // Without a listener, the bar shows no action button at all.
        if (listener != null) {
            snackbar = snackbar.setAction(R.string.actionLabel, listener)
            snackbar = snackbar.setActionTextColor(activity.resources.getColor(R.color.actionText))
        }

        val viewGroup = snackbar.view as ViewGroup
        viewGroup.setBackgroundColor(activity.resources.getColor(R.color.background))
        // The Material text view is looked up directly so its colour can be set and long messages
        // can wrap to three lines.
        val tv = viewGroup.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        tv.setTextColor(Color.WHITE)
        tv.maxLines = 3
        snackbar.setDuration(Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    fun showSleepOverlappingSnackBar(activity: Activity, currentEvent: SleepEvent, message: String) {
        showSnackbar(activity, message, View.OnClickListener {
            launch {
                val overlappingEvent = getFirstOverlappingEvent(currentEvent)
                if (overlappingEvent != null) {
                    val intent = DailyRecordActivity.createStartIntentForSnackBar(activity, overlappingEvent.clientId)
                    // Activities that implement ActivityHost start the intent through
                    // startActivity2, and the rest use the standard startActivity.
                    if (activity is ActivityHost) {
                        activity.startActivity2(intent)
                    } else {
                        activity.startActivity(intent)
                    }
                }
            }
        })
    }

    @JvmStatic
    fun showMigraineOverlappingSnackBar(activity: Activity, currentEvent: MigraineEvent, message: String) {
        // The times are read when the bar is shown, so a later tap searches that original period.
        val startTime = currentEvent.startTime
        val endTime = currentEvent.endTime
        showSnackbar(activity, message, View.OnClickListener {
            launch {
                val overlappingMigraine = findMigrainesInPeriod(startTime, endTime)
                        .find { it.clientId != currentEvent.clientId }
                if (overlappingMigraine != null) {
                    // The summary screen is opened through a command, with extras that mark the
                    // snackbar as the start source.
                    CommandFactory.instance.createScreenWithExtrasCommand(
                            activity, "MigraineSummaryScreen", MigraineWizardIntents.createStartExtras(
                            overlappingMigraine.clientId, RNMigraineSummaryActivity.StartSource.SNACKBAR, false)
                    ).execute()
                }
            }
        })
    }


}
