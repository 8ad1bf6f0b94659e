/*
 * Pairs a User with a socket connection flag; toString labels it AuthUser.
 */
package app.sync.model

import com.sendbird.android.user.User

data class AuthUser2(
    val user: User,
    val socketConnected: Boolean,
) {
    override fun toString(): String = "AuthUser(user=$user, socketConnected=$socketConnected)"
}
