/*
 * Supplies a no-op connect callback that ignores both user and error.
 */
package com.sendbird.android.auth.network.connection.state

import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdException

internal val DefaultConnectHandler = { _: AuthUser?, _: SendbirdException? -> }
