/*
 * Gives each of two attention item kinds a fixed integer priority: Overlapping 1, Incomplete 2.
 */
package com.garbenor.migraineapp.view.model

enum class PrioritizedMigraineAttentionItem {
    Overlapping {
        override val priority: Int = 1
    },
    Incomplete {
        override val priority: Int = 2
    };

    abstract val priority: Int
}
