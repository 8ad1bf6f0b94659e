// Stand-in for the Sendbird chat SDK's unread item count params (not served by any registry): which unread counts to ask for.
package com.sendbird.android.channel

import com.sendbird.android.UnreadItemKey

class UnreadItemCountParams(val keys: Collection<UnreadItemKey> = emptyList())
