package com.sendbird.android.message

/**
 * Notification priority.
 */
public enum class NotificationPriority(public val value: String) {
    /**
     * High priority.
     */
    HIGH("high"),

    /**
     * Normal priority.
     */
    NORMAL("normal"),

    /**
     * Low priority.
     */
    LOW("low");

    /**
     * Matching ignores case, and a null or unknown value falls back to NORMAL, so parsing never
     * fails.
     */
    public companion object {
        /**
         * Returns the priority whose value matches [value] ignoring case, or [NORMAL] if none does.
         */
        internal fun fromValue(value: String?): NotificationPriority =
            values().firstOrNull { it.value.equals(value, true) } ?: NORMAL
    }
}
