/*
 * Log request for a medication intake; every field is optional and starts as null.
 */
package services.migraine.rest.client.request

import services.migraine.Medication

data class MedicationIntakeLogRequest(
    var medication: Medication? = null,
    var dose: Double? = null,
    var efficacyScale: String? = null
) : BaseLogRequest()
