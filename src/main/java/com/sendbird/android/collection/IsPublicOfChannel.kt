/*
 * Reads whether a group channel is public, as a function object.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel

internal object IsPublicOfChannel : (GroupChannel) -> Boolean {
    override fun invoke(channel: GroupChannel): Boolean = channel.isPublic
}
