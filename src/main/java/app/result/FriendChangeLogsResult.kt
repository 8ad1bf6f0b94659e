/*
 * One page of friend changes; hasMore and token drive the next fetch.
 */
package app.result

data class FriendChangeLogsResult(val updatedUsers: List<User>, val deletedUserIds: List<String>, val hasMore: Boolean, val token: String?)
