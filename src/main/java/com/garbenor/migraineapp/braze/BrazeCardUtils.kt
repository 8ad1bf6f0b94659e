/*
 * Provides Braze content-card helpers: analytics properties for a card, a per-user insight-day
 * counter that advances at most once per calendar day, and storage of the last insight event
 * timestamp.
 */
package com.garbenor.migraineapp.braze

import analytics.EventKeys
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.util.Calendar
import utils.DateUtils2

/**
 * A null card still yields both keys, with null values.
 */
fun cardLogProperties(hlCard: BrazeFeedCard): Map<String, String?> {
    return hashMapOf(
        Pair(EventKeys.cardIdKey, hlCard.card?.id),
        Pair(EventKeys.cardTitleKey, hlCard.card?.title)
    )
}

fun incrementCardIndexIfNewDay() {
    MigraineServiceFactory.migraineService.userProfile?.let { userProfile ->
        val startOfToday = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance()).timeInMillis
        val prefs = PreferenceUtils.getDefaultSharedPreferences(MainApplication.getAppContext())
        // Holds a start-of-day timestamp, and the default of 0 makes the first call pass the
        // once-per-day check.
        val lastVisitedTimestamp = prefs.getLong("PREF_INSIGHTS_VIEWED_DATE", 0)

        // Only increment the day index once per day
        var shouldIncrement = startOfToday > lastVisitedTimestamp

        // Only increment if the user didn't sign up today
        val signupDate = userProfile.signupDate
        val signupDateCalendar = Calendar.getInstance()
        signupDateCalendar.time = signupDate

        // Skips the signup day itself, because startOfToday then equals the signup day's start and
        // the strict comparison fails.
        shouldIncrement = shouldIncrement &&
                startOfToday > DateUtils2.getStartTimeOfDayForADate(signupDateCalendar).timeInMillis

        if (shouldIncrement) {
            // Stored before the Braze calls, so another call later the same day does not increment
            // again. A null currentUser still records the date.
            prefs.edit().putLong("PREF_INSIGHTS_VIEWED_DATE", startOfToday).apply()

            val brazeManager = BrazeManager.instance.braze
            brazeManager.currentUser?.incrementCustomUserAttribute(EventKeys.insightsViewedDayIndexKey)
            brazeManager.requestImmediateDataFlush()
            brazeManager.requestContentCardsRefresh()
        }
    }
}

fun updateLastUpdatedInsightEventSeconds(timestampInSeconds: Long) {
    // Uses the settings repository, not the default shared preferences used by
    // incrementCardIndexIfNewDay.
    val preferences = SettingsRepositoryFactory.instance.edit()
    preferences.putLong("LAST_UPDATED_INSIGHT_EVENT_SECONDS", timestampInSeconds)
    preferences.apply()
}
