/*
 * Holds updated polls typed only as Any, deleted poll ids, hasMore and a non-null token.
 */
package app.sync.result

data class PollChangeLogsResult(
    val updatedPolls: List<Any>,
    val deletedPollIds: List<String>,
    val hasMore: Boolean,
    val token: String
)
