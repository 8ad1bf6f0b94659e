package player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * The ready player of a card, as its fullscreen listener controls it.
 */
class VideoPlayer(private val youTubePlayer: YouTubePlayer) {
    fun pause() {
        youTubePlayer.pause()
    }

    /** Only called while fullscreen, where toggling leaves it. */
    fun exitFullscreen() {
        youTubePlayer.toggleFullscreen()
    }
}
