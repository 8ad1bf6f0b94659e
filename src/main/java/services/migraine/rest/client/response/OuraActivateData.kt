/*
 * Holds one nullable url value, with no serialization annotations on it.
 */
package services.migraine.rest.client.response

data class OuraActivateData(
    val url: String?,
)
