// Stand-in for the Sendbird chat SDK's ChannelType (not served by any registry): the kinds of channel.
package com.sendbird.android.channel

enum class ChannelType { OPEN, GROUP, FEED }
