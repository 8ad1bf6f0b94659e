package com.sendbird.android.internal.stats

/**
 * Stat config categories; each value is the key matched against login stat configs.
 */
internal enum class StatConfigType(val value: String) {
    DEFAULT("default"),
    DAILY("daily"),
    NOTIFICATION("realtime");

    companion object
}
