// Stand-in for the Sendbird chat SDK's OpenChannelHandler (not served by any registry): the events of open channels.
package com.sendbird.android.handler

abstract class OpenChannelHandler : BaseChannelHandler()
