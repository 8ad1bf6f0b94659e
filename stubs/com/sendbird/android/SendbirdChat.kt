// Stand-in for com.sendbird.android.SendbirdChat (Sendbird Chat SDK v4, not served here): init, connect, disconnect, connection state, current user; no network, connect reports that no chat server is reachable.
package com.sendbird.android

import android.content.Context
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.ConnectHandler
import com.sendbird.android.handler.DisconnectHandler
import com.sendbird.android.handler.InitResultHandler
import com.sendbird.android.params.InitParams
import com.sendbird.android.user.User

object SendbirdChat {
    /** Error code reported when no chat server can be reached. */
    private const val ERR_NETWORK = 800120
    private const val ERR_CONNECTION_REQUIRED = 800101

    private var appId: String? = null
    private var applicationContext: Context? = null
    private var state = ConnectionState.CLOSED
    private var currentUser: User? = null

    /** Keeps the app id and context; there is no cache to migrate, so init always succeeds. */
    @JvmStatic
    fun init(params: InitParams, handler: InitResultHandler) {
        appId = params.appId
        applicationContext = params.context.applicationContext ?: params.context
        handler.onInitSucceed()
    }

    /** No chat server is reachable from this build: the handler gets the error, the state stays CLOSED. */
    @JvmStatic
    fun connect(userId: String, accessToken: String?, handler: ConnectHandler?) {
        val e = if (appId == null) {
            SendbirdException("SendbirdChat instance hasn't been initialized.", 800100)
        } else {
            SendbirdException("No chat server is reachable (user $userId).", ERR_NETWORK)
        }
        state = ConnectionState.CLOSED
        handler?.onConnected(null, e)
    }

    @JvmStatic
    fun disconnect(handler: DisconnectHandler?) {
        state = ConnectionState.CLOSED
        currentUser = null
        handler?.onDisconnected()
    }

    @JvmStatic
    fun getConnectionState(): ConnectionState = state

    @JvmStatic
    fun getCurrentUser(): User? = currentUser

    /** Needs a connection, which this build never has. */
    @JvmStatic
    fun unregisterPushToken(token: String, handler: CompletionHandler?) {
        handler?.onResult(SendbirdException("Connection must be made before unregistering a push token.", ERR_CONNECTION_REQUIRED))
    }
}
