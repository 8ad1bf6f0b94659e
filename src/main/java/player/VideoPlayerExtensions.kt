/*
 * Loads a YouTube video, which starts playback, or only cues it, depending on a flag or on whether
 * a lifecycle is resumed.
 */
package player

import androidx.lifecycle.Lifecycle
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Only RESUMED counts, so a STARTED lifecycle cues the video.
 */
fun YouTubePlayer.loadOrCueVideo(lifecycle: Lifecycle, videoId: String, startSeconds: Float) =
    loadOrCueVideo(
        lifecycle.currentState == Lifecycle.State.RESUMED,
        videoId,
        startSeconds
    )

fun YouTubePlayer.loadOrCueVideo(
    canLoad: Boolean,
    videoId: String,
    startSeconds: Float
) = if (canLoad) loadVideo(videoId, startSeconds) else cueVideo(videoId, startSeconds)
