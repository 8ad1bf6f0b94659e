package analytics

/** Names of the migraine start and end events and their properties. */
object AnalyticsConstants {
    const val METAPHYSICAL_EVENT_ATTACK_START = "attack_start"
    const val METAPHYSICAL_EVENT_ATTACK_END = "attack_end"
    const val METAPHYSICAL_EVENT_START_TIME = "start_time"
    const val METAPHYSICAL_EVENT_END_TIME = "end_time"
    const val METAPHYSICAL_EVENT_CLIENT_MIGRAINE_ID = "client_migraine_id"
}
