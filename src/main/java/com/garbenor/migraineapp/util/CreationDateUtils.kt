/*
 * Offers two static helpers: one wraps a lambda as a BroadcastReceiver, and one returns the
 * earliest known timestamp for a patient. The earliest time is the minimum over the signup date,
 * the first migraine's start and creation times, and the first sleep's creation time, all read
 * from MigraineServiceFactory.migraineService.
 */
package com.garbenor.migraineapp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import services.migraine.Patient

abstract class CreationDateUtils {

    companion object {

        @JvmStatic
        fun createBroadcastReceiver(onReceiveCallback: (Context, Intent) -> Unit): BroadcastReceiver {
            return object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The callback never runs when the system delivers a null context or intent,
                    // so it can take non-null parameters.
                    if (context == null || intent == null) return
                    onReceiveCallback(context, intent)
                }

            }
        }

        @JvmStatic
        fun getOldestCreationDate(patient: Patient? = null): Long {
            val migraineService = MigraineServiceFactory.migraineService
            val userProfile = patient ?: migraineService.userProfile
            val patientSignupDate = userProfile?.signupDate
            val patientSignedUpAt = if (userProfile != null && patientSignupDate != null) {
                patientSignupDate.time
            } else {
                // If the profile or its signup date is missing, the current time stands in, so the
                // list always has one non-null entry and min() never sees an empty list.
                System.currentTimeMillis()
            }
            val migraineStartTime = migraineService.firstMigraine?.startTime?.time
            val migraineCreationTime = migraineService.firstMigraine?.creationTime?.time
            val sleepCreationTime = migraineService.findFirstSleep()?.creationTime?.time

            val possibleTimes = listOf(
                patientSignedUpAt,
                migraineStartTime,
                migraineCreationTime,
                sleepCreationTime,
            )
            // For example, signup at 5000 ms, a first migraine start at 3000 ms and the other
            // times null returns 3000.
            return Date(possibleTimes.filterNotNull().min()).time
        }
    }
}
