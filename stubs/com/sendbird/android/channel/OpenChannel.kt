// Stand-in for the Sendbird chat SDK's OpenChannel (not served by any registry): a channel anyone may enter; fetching, entering and exiting go to the chat-server stand-in through ChatServer, handlers run on the main thread.
package com.sendbird.android.channel

import com.sendbird.android.ChatServer
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.OpenChannelCallbackHandler

open class OpenChannel(url: String, name: String = "") : BaseChannel(url, name) {
    fun enter(handler: CompletionHandler?) = ChatServer.async({ ChatServer.call("POST", "$path/enter") }) { _, e -> handler?.onResult(e) }
    fun exit(handler: CompletionHandler?) = ChatServer.async({ ChatServer.call("POST", "$path/exit") }) { _, e -> handler?.onResult(e) }

    companion object {
        @JvmStatic
        fun getChannel(channelUrl: String, handler: OpenChannelCallbackHandler) =
            ChatServer.async({ BaseChannel.fromJson(ChatServer.call("GET", "channels/$channelUrl").asJsonObject) as OpenChannel }, handler::onResult)
    }
}
