// Stand-in for the Sendbird chat SDK's OpenChannel (not served by any registry): a channel anyone may enter; fetching and entering need the chat server, so they report the error.
package com.sendbird.android.channel

import com.sendbird.android.SendbirdChat
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.OpenChannelCallbackHandler

open class OpenChannel(url: String, name: String = "") : BaseChannel(url, name) {
    fun enter(handler: CompletionHandler?) = handler?.onResult(SendbirdChat.noServer())
    fun exit(handler: CompletionHandler?) = handler?.onResult(SendbirdChat.noServer())

    companion object {
        @JvmStatic
        fun getChannel(channelUrl: String, handler: OpenChannelCallbackHandler) = handler.onResult(null, SendbirdChat.noServer())
    }
}
