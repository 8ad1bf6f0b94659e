// Stand-in for the Sendbird chat SDK's UserHandler (not served by any registry): callback with a user or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

fun interface UserHandler {
    fun onResult(user: User?, e: SendbirdException?)
}
