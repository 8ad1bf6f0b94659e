/*
 * Groups stats into upload channels; value keys logPublishConfig entries.
 */
package com.sendbird.android.auth.stat

enum class StatConfigType(val value: String) {
    DEFAULT(value = "default"),
    DAILY(value = "daily"),
    NOTIFICATION(value = "realtime");

    companion object
}
