/*
 * Describes an Oura link: status text, per-scope flags, optional connection time and an optional
 * auth URL that defaults to null.
 */
package services.migraine.rest.client.response

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

data class OuraConnectionStatusDetailsResponse(
    val status: String,
    @JsonProperty("scopes")
    val scopes: Map<String, Boolean>,
    val connectedAt: Date?,
    val authUrl: String? = null,
)
