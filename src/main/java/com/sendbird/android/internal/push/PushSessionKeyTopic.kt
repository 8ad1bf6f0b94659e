/*
 * Maps push session key topic strings to enum constants; fromValue matches them ignoring case and
 * returns null for any string that matches no constant.
 */
package com.sendbird.android.internal.push

internal enum class PushSessionKeyTopic(internal val value: String) {
    DELIVERY_RECEIPT(value = "delivery_receipt"),
    PUSH_ACKNOWLEDGEMENT(value = "push_acknowledgement");

    companion object {
        fun fromValue(value: String): PushSessionKeyTopic? =
            PushSessionKeyTopic.values().find { currentValue -> currentValue.value.equals(value, true) }
    }
}
