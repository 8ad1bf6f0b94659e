// Stand-in for the Sendbird chat SDK's UsersHandler (not served by any registry): callback with a list of users or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

fun interface UsersHandler {
    fun onResult(users: List<User>?, e: SendbirdException?)
}
