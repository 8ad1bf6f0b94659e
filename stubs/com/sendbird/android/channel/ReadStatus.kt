// Stand-in for the Sendbird chat SDK's ReadStatus (not served by any registry): when a member last read a group channel.
package com.sendbird.android.channel

import com.sendbird.android.user.User

class ReadStatus(val reader: User, val timestamp: Long)
