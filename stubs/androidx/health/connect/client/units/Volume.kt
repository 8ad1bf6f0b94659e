// Stand-in for the Health Connect client (not served by any registry): a volume.
package androidx.health.connect.client.units

class Volume private constructor(val inMilliliters: Double) {
    companion object {
        @JvmStatic
        fun milliliters(value: Double): Volume = Volume(value)
    }
}
