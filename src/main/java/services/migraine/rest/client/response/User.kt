/*
 * Gson fills this user record from the snake_case keys external_id and custom_attributes.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("external_id") val externalId: String,
    @SerializedName("custom_attributes") val customAttributes: Map<String, Any>?,
)
