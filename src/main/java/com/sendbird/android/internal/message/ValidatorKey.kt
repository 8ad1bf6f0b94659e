/*
 * Maps validator names, matched without regard to case, to keys.
 */
package com.sendbird.android.internal.message

import kotlin.text.equals

internal enum class ValidatorKey(val value: String) {
    NUMBER("number"),
    ENUM("enum"),
    TEXT("text"),
    REGEX("regex"),
    DECIMAL_PLACE("decimal_place"),
    UNKNOWN("unknown");

    companion object {
        /**
         * A null or unmatched name, such as "Range", gives UNKNOWN rather than throwing.
         */
        fun fromValue(value: String?): ValidatorKey {
            return values().firstOrNull { it.value.equals(value, true) } ?: UNKNOWN
        }
    }
}
