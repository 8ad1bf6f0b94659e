/*
 * Log request carrying an optional intensity that starts as null.
 */
package services.migraine.rest.client.request

data class PainIntensityLogRequest(
    var intensity: Int? = null
) : BaseLogRequest()
