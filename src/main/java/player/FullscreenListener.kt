package player

import android.view.View
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * Told by a card view when its player is ready and when its video enters or leaves fullscreen.
 */
interface FullscreenListener {
    fun onPlayerReady(youTubePlayer: YouTubePlayer?) {
        setVideoPlayer(youTubePlayer?.let { VideoPlayer(it) })
    }

    fun onEnterFullscreen(view: View?)

    fun onExitFullscreen()

    fun setVideoPlayer(v: VideoPlayer?)
}
