package services.migraine.rest.client.response

import y6.c_2

/**
 * For example, with total 45, limit 20 and offset 40, this page can hold at most 5 items.
 */
data class PaginationParamsResponse(
    @c_2("total") val total: Int,
    @c_2("limit") val limit: Int,
    @c_2("offset") val offset: Int,
)
