/*
 * Captures a group channel's cursor, creation time, last message, name and URL as one comparable
 * snapshot, so sorting can work on fixed values rather than on a live channel.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.message.BaseMessage

internal data class GroupChannelSortData(
    val cursor: Long?,
    val createdAt: Long,
    val lastMessage: BaseMessage?,
    val name: String,
    val url: String
) {
    companion object {
        /**
         * The constructor arguments are positional, so the getter order must match the field
         * order: f1 gives the cursor and d1 gives the URL.
         */
        fun fromChannel(groupChannel: GroupChannel) = groupChannel.run {
            GroupChannelSortData(
                f1(),
                K0(),
                I2(),
                Y0(),
                d1()
            )
        }
    }

    /**
     * Leaves out the cursor and logs only the last message's G0() value instead of the whole
     * message.
     */
    override fun toString(): String {
        return "GroupChannelSortData(" +
                "createdAt=$createdAt, " +
                "lastMessage=${lastMessage?.G0()}, " +
                "name='$name', " +
                "url='$url')"
    }
}
