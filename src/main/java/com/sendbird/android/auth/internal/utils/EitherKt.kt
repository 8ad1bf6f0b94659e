/*
 * Helpers for two-sided values: one decides which side to keep after an update, favouring the
 * left, and one turns an Either into a list of ids.
 */
package com.sendbird.android.auth.internal.utils

import authlog.AuthLogger

internal fun <A, B> copyEitherValues(
    oldLeft: A?,
    newLeft: A?,
    oldRight: B?,
    newRight: B?,
): Pair<A?, B?> {
    val newPair = oldLeft to oldRight

    // When both sides changed, left wins and right is dropped: (a, b) to (c, d) gives (c, null).
    if (oldLeft != newLeft && oldRight != newRight) {
        AuthLogger.w("Ignoring value: $newRight; overwritten by $newLeft.")
        return newLeft to null
    }

    return when {
        oldLeft != newLeft -> newLeft to null
        oldRight != newRight -> null to newRight
        // Neither side changed: keep the pair as is if either side is null, else keep only the
        // left.
        oldLeft == null || oldRight == null -> newPair
        else -> oldLeft to null
    }
}

internal inline fun <T> selectIds(
    either: Either?,
    fallback: List<String> = emptyList(),
    idSelector: (T) -> String,
): List<String> {
    // For Right, the value is cast to an Iterable and each element is mapped to an id; for Left or
    // null, the stored list or the fallback is used.
    return when (either) {
        is Either.Right -> (either.value as Iterable<T>).map(idSelector)
        else -> either?.getLeft() as List<String>? ?: fallback
    }
}
