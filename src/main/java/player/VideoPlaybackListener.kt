package player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * Records YouTube player state, including the current video id, the playback position, whether it
 * is playing and the last HTML5 player error. With that state, loadPendingVideo can restore the
 * video after such an error. A caller should invoke loadPendingVideo once the player is usable
 * again. The video then resumes at the last reported second, either loaded or only cued.
 */
class VideoPlaybackListener : AbstractYouTubePlayerListener() {
    /**
     * Becomes the canLoad flag when reloading a video that was playing.
     */
    private var shouldPlay = false
    private var isPlaying = false
    private var error: PlayerConstants.PlayerError? = null
    private var videoId: String? = null
    private var currentTime: Float = 0.0f

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        // Only HTML5 player errors are stored, and other error types leave the field unchanged.
        if (error == PlayerConstants.PlayerError.HTML_5_PLAYER) {
            this.error = error
        }
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        this.videoId = videoId
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        when (state) {
            PlayerConstants.PlayerState.PLAYING -> isPlaying = true
            // Buffering, cued and other states keep the previous playing flag.
            PlayerConstants.PlayerState.PAUSED, PlayerConstants.PlayerState.ENDED -> isPlaying = false
            else -> {}
        }
    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        // The last reported second becomes the position used when a video is reloaded.
        currentTime = second
    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
    }

    fun enableAutoPlay() {
        shouldPlay = true
    }

    fun disableAutoPlay() {
        shouldPlay = false
    }

    // Reloads the last video after an HTML5 player error
    @Suppress("MemberVisibilityCanBePrivate")
    fun loadPendingVideo(youTubePlayer: YouTubePlayer) {
        // Without a known video id nothing happens and any stored error remains.
        videoId?.let {
            if (isPlaying && error == PlayerConstants.PlayerError.HTML_5_PLAYER) {
                // A video that was playing loads and plays again only when auto-play is on, and
                // otherwise is cued at the saved position.
                youTubePlayer.loadOrCueVideo(shouldPlay, it, currentTime)
            } else if (!isPlaying && error == PlayerConstants.PlayerError.HTML_5_PLAYER) {
                youTubePlayer.cueVideo(it, currentTime)
            }
            // The error is reset even when no reload happened, so one error causes at most one
            // reload.
            error = null
        }
    }
}
