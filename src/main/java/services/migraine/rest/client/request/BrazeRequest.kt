package services.migraine.rest.client.request

import y6.c_2

/**
 * externalIds is required; fieldsToExport defaults to null and may be omitted.
 */
data class BrazeRequest(
    @c_2("external_ids") val externalIds: List<String>,
    @c_2("fields_to_export") val fieldsToExport: List<String>? = null,
)
