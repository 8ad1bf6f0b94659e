package healthconnect

import java.time.Instant

/**
 * One Health Connect reading for the fitness backend: FitnessClient sends it as a
 * HealthConnectEventRequest (type by name, times as epoch milliseconds).
 */
data class HealthConnectEvent(
    val id: String,
    val type: Type,
    val startTime: Instant,
    val endTime: Instant?,
    val value: Double?,
    val secondaryValue: Double?,
) {
    enum class Type {
        HYDRATION, HEART_RATE_VARIABILITY, EXERCISE
    }
}
