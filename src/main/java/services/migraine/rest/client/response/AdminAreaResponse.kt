/*
 * Holds one administrative-area result, which Jackson reads from the JSON keys named in the
 * annotations.
 */
package services.migraine.rest.client.response

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key "timezone" maps to the property timeZone, and all five fields are non-nullable
 * Strings.
 */
data class AdminAreaResponse(
    @JsonProperty("country")
    val country: String,
    @JsonProperty("countryShortName")
    val countryShortName: String,
    @JsonProperty("administrativeAreaLevel1ShortName")
    val administrativeAreaLevel1ShortName: String,
    @JsonProperty("administrativeAreaLevel1")
    val administrativeAreaLevel1: String,
    @JsonProperty("timezone")
    val timeZone: String
)
