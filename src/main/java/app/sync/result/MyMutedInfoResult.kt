/*
 * Holds a mute flag, a nullable description and three Long timing values.
 */
package app.sync.result

data class MyMutedInfoResult(
    val isMuted: Boolean,
    val description: String?,
    val startAt: Long,
    val endAt: Long,
    val remainingDuration: Long
)
