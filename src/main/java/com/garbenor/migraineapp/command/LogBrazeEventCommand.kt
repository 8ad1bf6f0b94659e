/*
 * Logs one named event to Braze with no properties and completes immediately. A null event name
 * makes run report an argument error instead.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import analytics.Analytics
import com.garbenor.android.common.analytics.AnalyticsTrackingType

class LogBrazeEventCommand(context: Context, private val eventName: String?) : Command(context) {

    public override fun doExecute(mListener: CommandListener?) {
        Analytics.logEventWithProperties(eventName, null, AnalyticsTrackingType.BRAZE)
        mListener?.onCompleted(this)
    }

    override fun canExecute(): Boolean {
        return context != null && eventName != null
    }
}
