// Stand-in for the Sendbird chat SDK's PollVoteEvent (not served by any registry): the poll and the options a vote changed.
package com.sendbird.android.poll

class PollVoteEvent(val pollId: Long, val messageId: Long, val updatedVoteCounts: Map<Long, Int>, val ts: Long)
