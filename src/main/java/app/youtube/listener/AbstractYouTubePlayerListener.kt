/*
 * Supplies empty bodies for ten YouTubePlayerListener callbacks, each given a VideoPlayer, so a
 * subclass overrides only the events it needs and silently ignores the rest.
 */
package app.youtube.listener

import app.youtube.player.VideoPlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants

abstract class AbstractYouTubePlayerListener : YouTubePlayerListener {
    /**
     * Errors are dropped by default; a subclass that must react to a PlayerConstants.PlayerError
     * has to override this.
     */
    override fun onError(youTubePlayer: VideoPlayer, error: PlayerConstants.PlayerError) {}
    override fun onVideoId(youTubePlayer: VideoPlayer, videoId: String) {}
    override fun onCurrentSecond(youTubePlayer: VideoPlayer, second: Float) {}
    override fun onPlaybackQualityChange(youTubePlayer: VideoPlayer, playbackQuality: PlayerConstants.PlaybackQuality) {}
    override fun onVideoDuration(youTubePlayer: VideoPlayer, duration: Float) {}
    /**
     * Likewise, PlayerConstants.PlayerState changes are discarded unless overridden.
     */
    override fun onStateChange(youTubePlayer: VideoPlayer, state: PlayerConstants.PlayerState) {}
    override fun onReady(youTubePlayer: VideoPlayer) {}
    override fun onApiChange(youTubePlayer: VideoPlayer) {}
    override fun onVideoLoadedFraction(youTubePlayer: VideoPlayer, loadedFraction: Float) {}
    override fun onPlaybackRateChange(youTubePlayer: VideoPlayer, playbackRate: PlayerConstants.PlaybackRate) {}
}
