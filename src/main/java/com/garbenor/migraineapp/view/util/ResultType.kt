/*
 * Enumerates four outcomes: saved, deleted, skipped and dismissed.
 */
package com.garbenor.migraineapp.view.util

enum class ResultType {
    SAVED, DELETED, SKIPPED,
    DISMISSED;
}
