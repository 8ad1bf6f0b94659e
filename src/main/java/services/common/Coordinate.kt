/*
 * Holds a latitude and longitude, both 0.0 by default, and checks them with validate, which
 * collects one named error per axis out of range rather than throwing.
 */
package services.common

import java.io.Serializable

/**
 * A point on the earth, in degrees.
 */
data class Coordinate @JvmOverloads constructor(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Latitude must lie in -90..90 and longitude in -180..180.
         */
        @JvmStatic
        fun validate(coordinate: Coordinate): ValidatedEntity<Coordinate> {
            val validated = ValidatedEntity(coordinate)
            // The ranges are closed, so 90.0 and -180.0 pass, while 90.5 or NaN (every comparison
            // is false) adds an error; both errors can be added.
            if (coordinate.latitude !in -90.0..90.0) {
                validated.addError("latitude", "Latitude out of range")
            }
            if (coordinate.longitude !in -180.0..180.0) {
                validated.addError("longitude", "Longitude out of range")
            }
            return validated
        }
    }
}
