/*
 * Pairs a payload of any type with its pagination details.
 */
package services.migraine.rest.client.response

data class BasePaginationResponse<T>(
    val data: T,
    val pagination: PaginationParamsResponse
)
