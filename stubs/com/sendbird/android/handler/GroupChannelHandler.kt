// Stand-in for the Sendbird chat SDK's GroupChannelHandler (not served by any registry): the events of group channels, with read, typing and membership changes.
package com.sendbird.android.handler

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.user.User

abstract class GroupChannelHandler : BaseChannelHandler() {
    open fun onReadStatusUpdated(channel: GroupChannel) {}
    open fun onTypingStatusUpdated(channel: GroupChannel) {}
    open fun onUserJoined(channel: GroupChannel, user: User) {}
    open fun onUserLeft(channel: GroupChannel, user: User) {}
}
