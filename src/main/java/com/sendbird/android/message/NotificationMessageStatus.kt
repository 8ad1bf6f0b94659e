/*
 * Maps the strings NONE, SENT and READ to constants, ignoring case. Any unrecognized string falls
 * back to SENT, not NONE.
 */
package com.sendbird.android.message

enum class NotificationMessageStatus(val value: String) {
    NONE("NONE"),
    SENT("SENT"),
    READ("READ");

    companion object {
        fun fromValue(value: String) =
            values().find { it.value.equals(value, true) } ?: SENT
    }
}
