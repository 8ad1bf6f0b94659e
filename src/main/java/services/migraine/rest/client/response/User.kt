package services.migraine.rest.client.response

import y6.c_2

/**
 * customAttributes may be null, and its values are typed Any, so callers must check types before
 * use.
 */
data class User(
    @c_2("external_id") val externalId: String,
    @c_2("custom_attributes") val customAttributes: Map<String, Any>?,
)
