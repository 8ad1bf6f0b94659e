// Stand-in for the Sendbird chat SDK's GroupChannelTotalUnreadMessageCountParams (not served by any registry): which group channels' unread messages to count.
package com.sendbird.android.params

class GroupChannelTotalUnreadMessageCountParams
