/*
 * Maps a nullable string, case-insensitively, to INCLUDE or EXCLUDE, with null or unknown values
 * giving EXCLUDE.
 */
package com.sendbird.android.channel

internal enum class AIAgentChannelFilter(val value: String) {
    INCLUDE("include"),
    EXCLUDE("exclude");

    companion object {
        fun fromValue(value: String?): AIAgentChannelFilter {
            return values().find { it.value.equals(value, true) } ?: EXCLUDE
        }
    }
}
