/*
 * Holds do-not-disturb state: on flag, start and end times, and optional timezone.
 */
package app.result

data class DoNotDisturbResult(
        val isDoNotDisturbOn: Boolean,
        val startHour: Int,
        val startMin: Int,
        val endHour: Int,
        val endMin: Int,
        val timezone: String?
)
