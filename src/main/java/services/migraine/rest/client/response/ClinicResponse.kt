/*
 * Jackson-bound clinic data; the JSON key "organizationName" fills clinicName, alongside id and
 * timezone.
 */
package services.migraine.rest.client.response

import com.fasterxml.jackson.annotation.JsonProperty

data class ClinicResponse(
    @JsonProperty("id") val id: Int,
    @JsonProperty("organizationName") val clinicName: String,
    @JsonProperty("timezone") val timeZone: String
)
