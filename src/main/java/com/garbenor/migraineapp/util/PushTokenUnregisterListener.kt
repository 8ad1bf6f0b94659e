/*
 * Counts down the latch on success or failure, so a thread waiting on it always resumes.
 */
package com.garbenor.migraineapp.util

import com.garbenor.service.sendbird.SendBirdTaskListener
import java.util.concurrent.CountDownLatch

class PushTokenUnregisterListener(private val cs: CountDownLatch) : SendBirdTaskListener {

    override fun onSuccess(result: Any) {
        cs.countDown()
    }

    override fun onFailure(ex: Exception) {
        cs.countDown()
    }
}
