/*
 * Turns an activity result that carries latitude and longitude extras into a Coordinate for the
 * registered callback. It then emits an updatePressureForecast event to the React Native
 * HomeScreen.
 */
package app.location

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ReactContext
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import services.common.Coordinate

class LocationActivityHandler(private val reactContext: ReactContext) : ActivityResultHandler {

    fun emitPressureForecastUpdate() {
        RNEventEmitter.emit(reactContext, "HomeScreen", "updatePressureForecast")
    }

    /**
     * Must be set before a result arrives, otherwise the coordinate is dropped.
     */
    private var listener: ActivityResultHandler.LocationCallback? = null
    fun setListener(listener: ActivityResultHandler.LocationCallback) {
        this.listener = listener
    }

    override fun handleActivityResult(resultCode: Int, data: Intent?) {
        // Cancelled results or results without data are ignored, so neither a callback nor an
        // event follows.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra yields 0.0.
            val latitude = data.getDoubleExtra("location.latitude", 0.0)
            val longitude = data.getDoubleExtra("location.longitude", 0.0)
            listener?.apply {
                onCoordinate(Coordinate(latitude, longitude))
            }
            // Emitted even when no listener is set.
            emitPressureForecastUpdate()
        }
    }
}
