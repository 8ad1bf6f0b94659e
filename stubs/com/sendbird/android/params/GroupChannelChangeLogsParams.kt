// Stand-in for the Sendbird chat SDK's GroupChannelChangeLogsParams (not served by any registry): which group channel changes to include.
package com.sendbird.android.params

class GroupChannelChangeLogsParams
