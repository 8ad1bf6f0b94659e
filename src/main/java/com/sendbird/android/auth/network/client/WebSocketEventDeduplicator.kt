/*
 * Holds key and type pairs for events already seen, and filters received commands against them. A
 * command with no uniqueId always passes; one with an id passes only if no stored pair matches
 * both its id and commandType. All access locks on seenIds.
 */
package com.sendbird.android.auth.network.client

import com.sendbird.android.auth.internal.utils.remove
import com.sendbird.android.auth.network.commands.ws.ReceiveCommand

class WebSocketEventDeduplicator {
    private val seenIds = mutableSetOf<DedupData>()

    fun addIds(ids: Set<DedupData>?) {
        // Null or empty input is a no-op; repeated pairs collapse because this is a set.
        if (ids.isNullOrEmpty()) return

        synchronized(seenIds) {
            seenIds.addAll(ids)
        }
    }

    fun clear() {
        synchronized(seenIds) {
            seenIds.clear()
        }
    }

    fun deduplicateCommands(commands: List<ReceiveCommand>): List<ReceiveCommand> {
        return synchronized(seenIds) {
            commands.filter { command ->
                command.uniqueId?.let { id ->
                    // a command is dropped when its id was already recorded
                    val deduplicatedCommand = seenIds.remove { dedupData ->
                        dedupData.key == id && dedupData.type == command.commandType
                    }
                    // The result of remove decides the filter: a match drops the command.
                    !deduplicatedCommand
                } ?: true
            }
        }
    }
}
