/*
 * Bundles updated users, deleted user ids, a hasMore flag and a token.
 */
package app.sync.model

import com.sendbird.android.user.User

data class FriendChangeLogsResult(
  val updatedUsers: List<User>,
  val deletedUserIds: List<String>,
  val hasMore: Boolean,
  val token: String,
)
