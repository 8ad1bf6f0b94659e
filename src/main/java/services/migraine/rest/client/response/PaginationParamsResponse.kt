/*
 * Holds paging counts, which Gson reads from the JSON keys total, limit and offset.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

data class PaginationParamsResponse(
    @SerializedName("total") val total: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("offset") val offset: Int,
)
