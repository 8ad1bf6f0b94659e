package app.location

import android.content.Intent
import services.common.Coordinate

/**
 * Handles the result of an activity its owner started, such as the location picker of the
 * pressure forecast.
 */
interface ActivityResultHandler {

    fun handleActivityResult(resultCode: Int, data: Intent?)

    /** Told the coordinate the user picked. */
    fun interface LocationCallback {
        fun onCoordinate(coordinate: Coordinate)
    }
}
