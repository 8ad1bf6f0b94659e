/*
 * Snooze state with its start and end timestamps.
 */
package app.result

data class SnoozePeriodResult(val isSnoozeOn: Boolean, val startTs: Long, val endTs: Long)
