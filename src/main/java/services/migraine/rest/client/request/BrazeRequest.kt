/*
 * Gson-serialized request body listing external ids and, optionally, which fields to export.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

data class BrazeRequest(
    @SerializedName("external_ids") val externalIds: List<String>,
    @SerializedName("fields_to_export") val fieldsToExport: List<String>? = null,
)
