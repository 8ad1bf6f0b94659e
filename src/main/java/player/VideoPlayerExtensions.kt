package player

import androidx.lifecycle.Lifecycle
import playerapi.VideoPlayer

/**
 * Loads only while the lifecycle is RESUMED; otherwise it cues without playing.
 */
fun VideoPlayer.loadOrCueVideo(lifecycle: Lifecycle, videoId: String, startSeconds: Float) =
    loadOrCueVideo(
        lifecycle.currentState == Lifecycle.State.RESUMED,
        videoId,
        startSeconds
    )

fun VideoPlayer.loadOrCueVideo(
    canLoad: Boolean,
    videoId: String,
    startSeconds: Float
) = if (canLoad) loadVideo(videoId, startSeconds) else cueVideo(videoId, startSeconds)
