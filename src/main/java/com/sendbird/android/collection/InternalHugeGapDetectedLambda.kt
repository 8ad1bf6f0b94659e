/*
 * When invoked, asks the captured collection to notify that a huge gap was detected.
 */
package com.sendbird.android.collection

internal class InternalHugeGapDetectedLambda(private val collection: BaseMessageCollection) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        collection.notifyHugeGapDetected()
    }
}
