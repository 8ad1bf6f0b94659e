/*
 * Names five health record kinds, each a plain constant with no data.
 */
package services.healthconnect

enum class HealthConnectRecordType {
    SLEEP,
    MENSTRUATION,
    HYDRATION,
    EXERCISE,
    HEART_RATE_VARIABILITY
}
