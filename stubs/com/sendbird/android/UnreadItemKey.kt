// Stand-in for the Sendbird chat SDK's UnreadItemKey (not served by any registry): which unread count is asked for.
package com.sendbird.android

enum class UnreadItemKey {
    NONSUPER_UNREAD_MESSAGE_COUNT,
    SUPER_UNREAD_MESSAGE_COUNT,
    GROUP_CHANNEL_UNREAD_MESSAGE_COUNT,
    GROUP_CHANNEL_UNREAD_MENTION_COUNT,
    GROUP_CHANNEL_INVITATION_COUNT,
}
