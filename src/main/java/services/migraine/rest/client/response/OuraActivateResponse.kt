/*
 * Carries a reply whose error text and activation data may each be null.
 */
package services.migraine.rest.client.response

data class OuraActivateResponse(
    val error: String?,
    val data: OuraActivateData?,
)
