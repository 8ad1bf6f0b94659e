// Stand-in for the Sendbird chat SDK's GroupChannel (not served by any registry): a channel of invited members; fetching, creating, reading and refreshing need the chat server, so they report the error.
package com.sendbird.android.channel

import com.sendbird.android.SendbirdChat
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.GroupChannelCallbackHandler
import com.sendbird.android.params.GroupChannelCreateParams
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.user.Member

open class GroupChannel(url: String, name: String = "") : BaseChannel(url, name) {
    var members: List<Member> = emptyList()
        internal set
    var memberCount: Int = 0
        internal set
    var lastMessage: BaseMessage? = null
        internal set
    var myPushTriggerOption: PushTriggerOption = PushTriggerOption.DEFAULT
        internal set
    var unreadMessageCount: Int = 0
        internal set

    /** When each member last read this channel, by user id. */
    internal var readReceipts: Map<String, Long> = emptyMap()

    /** The read status of each member with a known read time, by user id; without includeAllMembers the current user is left out. */
    fun getReadStatus(includeAllMembers: Boolean): Map<String, ReadStatus> {
        val currentUserId = SendbirdChat.getCurrentUser()?.userId
        return members.filter { includeAllMembers || it.userId != currentUserId }
            .mapNotNull { member -> readReceipts[member.userId]?.let { member.userId to ReadStatus(member, it) } }
            .toMap()
    }

    /** Whether a member is typing; typing events come from the chat server, which this build has none of. */
    val isTyping: Boolean get() = false

    fun markAsRead(handler: CompletionHandler?) = handler?.onResult(SendbirdChat.noServer())
    fun refresh(handler: CompletionHandler?) = handler?.onResult(SendbirdChat.noServer())
    fun leave(handler: CompletionHandler?) = handler?.onResult(SendbirdChat.noServer())
    fun setMyPushTriggerOption(pushTriggerOption: PushTriggerOption, handler: CompletionHandler?) =
        handler?.onResult(SendbirdChat.noServer())

    /** Typing status goes to the other members through the chat server: nothing to send here. */
    fun startTyping() {}
    fun endTyping() {}

    enum class PushTriggerOption { DEFAULT, ALL, MENTION_ONLY, OFF }

    companion object {
        @JvmStatic
        fun getChannel(channelUrl: String, handler: GroupChannelCallbackHandler) = handler.onResult(null, SendbirdChat.noServer())

        @JvmStatic
        fun createChannel(params: GroupChannelCreateParams, handler: GroupChannelCallbackHandler) = handler.onResult(null, SendbirdChat.noServer())
    }
}
