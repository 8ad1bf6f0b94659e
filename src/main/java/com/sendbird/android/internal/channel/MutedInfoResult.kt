package com.sendbird.android.internal.channel

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull

/**
 * For internal use only.
 * Mute information of the current user, read from a JSON response.
 */
internal class MutedInfoResult(json: JsonObject) {
    /**
     * Whether the user is muted.
     */
    val isMuted = json.getBooleanOrDefault("is_muted", false)

    /**
     * Mute description.
     */
    val description = json.getStringOrNull("description")

    /**
     * Mute start time, or -1 if absent.
     */
    val startAt = json.getLongOrDefault("start_at", -1)

    /**
     * Mute end time, or -1 if absent.
     */
    val endAt = json.getLongOrDefault("end_at", -1)

    /**
     * Remaining mute duration, or -1 if absent.
     */
    val remainingDuration = json.getLongOrDefault("remaining_duration", -1)

    /**
     * Lists every field; a -1 in startAt, endAt or remainingDuration means that key was absent
     * from the JSON.
     */
    override fun toString(): String {
        return "MutedInfoResult(isMuted=$isMuted, description=$description, startAt=$startAt, endAt=$endAt, remainingDuration=$remainingDuration)"
    }
}
