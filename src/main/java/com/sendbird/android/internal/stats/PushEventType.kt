/*
 * Lists the push event kinds, each carrying its uppercase string value.
 */
package com.sendbird.android.internal.stats

internal enum class PushEventType(val value: String) {

    DELIVERED("DELIVERED"),
    CLICKED("CLICKED");

    companion object
}
