// Stand-in for the Sendbird chat SDK's GroupChannelTotalUnreadChannelCountParams (not served by any registry): which group channels with unread messages to count.
package com.sendbird.android.params

class GroupChannelTotalUnreadChannelCountParams
