/*
 * Decides what a collection does when a channel is checked for changes. A joined member refreshes
 * the channel, then asks for changelogs and checks for a huge gap. Anyone else gets the channel
 * reported as deleted.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.user.MemberState
import app.logging2.AppLogger

internal class CheckChangesLambda(private val collection: BaseMessageCollection) : (GroupChannel) -> Unit {
    override fun invoke(channel: GroupChannel) {
        AppLogger.dev(">> ${collection.className}::checkChanges(), memberState: ${channel.memberState}")
        // Any state other than JOINED falls through to the deleted notice below.
        if (channel.memberState == MemberState.JOINED) {
            collection.refreshChannel(CollectionEventSource.CHANNEL_CHANGELOG, CollectionEventDetail.DefaultEventDetail)
            AppLogger.dev(">> ${collection.className}::checkChanges(), memberState after refresh: ${channel.memberState}")
            // The member state is read again after the refresh, and changelogs and the gap check
            // run only if it is still JOINED.
            if (channel.memberState == MemberState.JOINED) {
                collection.requestChangeLogs()
                collection.checkHugeGapAndFillGap()
            }
        } else {
            // The deleted notice goes through runOnThreadOption with the collection instead of
            // being called directly.
            runOnThreadOption(collection) {
                collection.notifyChannelDeleted(
                    CollectionEventSource.CHANNEL_CHANGELOG,
                    CollectionEventDetail.DefaultEventDetail,
                    channel.url,
                )
            }
        }
    }
}
