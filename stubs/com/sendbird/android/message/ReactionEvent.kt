// Stand-in for the Sendbird chat SDK's ReactionEvent (not served by any registry): a reaction key added to or removed from a message by a user.
package com.sendbird.android.message

class ReactionEvent(val messageId: Long, val key: String, val userId: String, val isAdded: Boolean, val updatedAt: Long)
