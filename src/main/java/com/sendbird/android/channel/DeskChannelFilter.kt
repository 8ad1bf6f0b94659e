/*
 * Turns a nullable string into INCLUDE or EXCLUDE, ignoring case; null or any other value gives
 * EXCLUDE.
 */
package com.sendbird.android.channel

internal enum class DeskChannelFilter(val value: String) {
    INCLUDE("include"),

    EXCLUDE("exclude");  // default

    companion object {
        fun fromValue(value: String?): DeskChannelFilter {
            return values().find { it.value.equals(value, true) } ?: EXCLUDE
        }
    }
}
