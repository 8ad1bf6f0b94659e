/*
 * Holds one flag for each of the four sides, built from a React Native ReadableMap or taken from
 * ZERO, where all four are false.
 */
package layout.safearea

import com.facebook.react.bridge.ReadableMap

data class SafeAreaViewEdges(
    val left: Boolean,
    val top: Boolean,
    val right: Boolean,
    val bottom: Boolean,
) {
    companion object {
        val ZERO: SafeAreaViewEdges = SafeAreaViewEdges(
            /* left= */false,
            /* top= */false,
            /* right= */false,
            /* bottom= */false
        )

        /**
         * Returns null for a null map; otherwise reads each of the four boolean keys, with no
         * default for an absent one.
         */
        fun fromReadableMap(map: ReadableMap?): SafeAreaViewEdges? {
            if (map != null) {
                return SafeAreaViewEdges(
                    /* left= */map.getBoolean("left"),
                    /* top= */map.getBoolean("top"),
                    /* right= */map.getBoolean("right"),
                    /* bottom= */map.getBoolean("bottom")
                )
            }
            return null
        }
    }
}
