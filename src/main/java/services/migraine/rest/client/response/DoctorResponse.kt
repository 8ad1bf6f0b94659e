/*
 * Carries a doctor's id, name, organization, region and timezone, bound from JSON by Jackson.
 */
package services.migraine.rest.client.response

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only email is declared nullable; the other properties are typed non-null.
 */
data class DoctorResponse(
    @JsonProperty("id") val id: Int,
    @JsonProperty("name") val name: String,
    @JsonProperty("organizationName") val organizationName: String,
    @JsonProperty("email") val email: String?,
    @JsonProperty("administrativeAreaLevel2") val administrativeAreaLevel2: String,
    @JsonProperty("timezone") val timeZone: String
)
