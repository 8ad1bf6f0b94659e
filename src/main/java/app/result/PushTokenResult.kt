/*
 * One page of push tokens of one type, with a next-page token.
 */
package app.result

import com.sendbird.android.auth.push.AuthPushTokenType

data class PushTokenResult(val pushTokens: List<String>, val type: AuthPushTokenType, val hasMore: Boolean, val token: String?)
