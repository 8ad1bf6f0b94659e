/*
 * Pairs each conversation ordering with its string value; lookup matches that string exactly, so
 * "created_at" resolves to CREATED_AT.
 */
package com.sendbird.android.aiagent.conversation

enum class ConversationOrder(val value: String) {
    CREATED_AT("created_at"),
    UPDATED_AT("updated_at"),
    ;

    companion object {
        // Unknown values fall back to UPDATED_AT.
        @JvmStatic
        internal fun from(value: String): ConversationOrder =
            values().firstOrNull { it.value == value } ?: UPDATED_AT
    }
}
