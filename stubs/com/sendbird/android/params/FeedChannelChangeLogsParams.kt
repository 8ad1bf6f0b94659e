// Stand-in for the Sendbird chat SDK's FeedChannelChangeLogsParams (not served by any registry): which feed channel changes to include.
package com.sendbird.android.params

class FeedChannelChangeLogsParams
