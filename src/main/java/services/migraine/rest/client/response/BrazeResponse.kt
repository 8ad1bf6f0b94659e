/*
 * Wraps a list of User entries in one response object.
 */
package services.migraine.rest.client.response

data class BrazeResponse (
    val users: List<User>
)
