/*
 * Pairs each conversation status with its string value; lookup is case-sensitive, so "CLOSED"
 * matches nothing and resolves to OPEN.
 */
package com.sendbird.android.aiagent.conversation

enum class ConversationStatus(val value: String) {
    OPEN("open"),
    CLOSED("closed"),
    ;

    companion object {
        // Unknown values fall back to OPEN.
        @JvmStatic
        internal fun from(value: String): ConversationStatus =
            values().firstOrNull { it.value == value } ?: OPEN
    }
}
