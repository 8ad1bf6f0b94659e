/*
 * Names backend services by a wire value and a weight. findByValue ignores case, so "CHAT" yields
 * Chat, and it returns null when nothing matches.
 */
package com.sendbird.android.internal.constant

internal enum class Service(val value: String, val weight: Int) {
    Chat("chat", 1000),
    Feed("feed", 900),
    ChatApi("chat_api", 900)
    ;

    companion object {
        private val all = values().toList()
        fun findByValue(value: String) = values()
            .find { it.value.equals(value, ignoreCase = true) }

        fun getAll() = all
    }
}
