/*
 * Turns a LOGI frame into one of two outcomes: a success that holds the parsed login info, or a
 * failure that holds an exception. parse is the entry point, and it decides the outcome from the
 * JSON before any success object is built.
 */
package com.sendbird.android.auth.network.commands.ws

import authlog.AuthLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.auth.LoginInfo
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.getBooleanOrDefault
import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.log.PredefinedTag
import com.sendbird.android.auth.network.commands.CommandType
import com.sendbird.android.auth.network.connection.Connection
import com.sendbird.android.auth.user.AuthUser
import com.sendbird.android.exception.SendbirdException

internal sealed class LoginCommand2(payload: String) : ReceiveCommand(CommandType.LOGI, payload) {

    /**
     * sessionKey, connection and user are read from the LoginInfo built at construction rather
     * than parsed again.
     */
    class LoginSuccess(context: SendbirdAuthContext, payload: String) : LoginCommand2(payload) {
        val session: LoginInfo = LoginInfo(context, json)

        val sessionKey: String? get() = session.key
        val connection: Connection? get() = session.connectionConfig
        val user: AuthUser get() = session.user
    }

    class LoginFailure(val exception: SendbirdException, payload: String) : LoginCommand2(payload)

    companion object {
        private const val KEY_ERROR = "error"
        private const val KEY_MESSAGE = "message"
        private const val KEY_CODE = "code"
        private const val KEY_USER_ID = "user_id"

        /**
         * The checks run in a fixed order. An unparsable payload becomes an empty object, and an
         * empty object then fails the user_id check. For example,
         * {"error":true,"message":"x","code":5} becomes LoginFailure("x", 5), and {"user_id":"u1"}
         * goes on to build a LoginSuccess.
         */
        fun parse(context: SendbirdAuthContext, payload: String): LoginCommand2 {
            val json = try {
                JsonParser.parseString(payload).asJsonObject
            } catch (e: Exception) {
                JsonObject()
            }

            AuthLogger.devFormattedWithTag(PredefinedTag.CONNECTION, "LOGI RECEIVED: ")

            // When the error flag is set, a missing message or code becomes "" or 0.
            if (json.getBooleanOrDefault(KEY_ERROR, false)) {
                return LoginFailure(
                    SendbirdException(
                        json.getStringOrDefault(KEY_MESSAGE, ""),
                        json.getIntOrDefault(KEY_CODE, 0)
                    ),
                    payload
                )
            }

            if (!json.has(KEY_USER_ID)) {
                val reason = "No user_id in the LOGI response"
                AuthLogger.devFormattedWithTag(PredefinedTag.CONNECTION, reason)
                return LoginFailure(SendbirdException(reason), payload)
            }
            // Building LoginSuccess parses the payload again and builds LoginInfo, and any
            // exception thrown there is returned as a failure rather than passed to the caller.
            return try {
                LoginSuccess(context, payload)
            } catch (e: Exception) {
                LoginFailure(SendbirdException(e), payload)
            }
        }
    }
}
