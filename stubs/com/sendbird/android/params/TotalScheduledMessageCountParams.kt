// Stand-in for the Sendbird chat SDK's TotalScheduledMessageCountParams (not served by any registry): which scheduled messages to count.
package com.sendbird.android.params

class TotalScheduledMessageCountParams
