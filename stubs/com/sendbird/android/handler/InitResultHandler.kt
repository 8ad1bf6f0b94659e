// Stand-in for com.sendbird.android.handler.InitResultHandler (Sendbird Chat SDK v4, not served here).
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

interface InitResultHandler {
    fun onMigrationStarted()
    fun onInitFailed(e: SendbirdException)
    fun onInitSucceed()
}
