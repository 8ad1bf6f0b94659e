// Stand-in for the Sendbird chat SDK's Poll (not served by any registry): id and title of a poll.
package com.sendbird.android.poll

class Poll(val id: Long, val title: String)
