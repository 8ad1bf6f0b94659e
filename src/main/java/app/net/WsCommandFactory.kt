/*
 * Turns a raw websocket payload into a command object. The first four characters are matched
 * against command type names, and the remaining text is passed to that type's constructor or
 * factory. Unknown types are logged and dropped. Any exception thrown while building a command is
 * logged, and the method returns null.
 */
package app.net

import app.authlog.AuthLogger2
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.network.commands.CommandType
import com.sendbird.android.auth.network.commands.ws.a_2
import com.sendbird.android.auth.network.commands.ws.c_2
import com.sendbird.android.auth.network.commands.ws.e_2
import com.sendbird.android.auth.network.commands.ws.g_2
import com.sendbird.android.auth.network.commands.ws.k_2
import com.sendbird.android.auth.network.commands.ws.l_2

class WsCommandFactory(
    private val context: SendbirdAuthContext
) : CommandFactory {

    override val identifier = "auth_command_factory_id"

    override fun parseCommand(payload: String): g_2? {
        // The first four characters name the command type, the rest is its body.
        val command = payload.take(4)
        // Example: "LOGI{...}" gives the command "LOGI" and the data "{...}".
        val data = payload.takeLast(payload.length - 4)

        try {
            // Only the LOGI and USEV branches are given the auth context along with the data.
            return when {
                command == CommandType.LOGI.name -> e_2.a(context, data)
                command == CommandType.BUSY.name -> a_2(data)
                command == CommandType.EXPR.name -> k_2(data)
                command == CommandType.EROR.name -> c_2(data)
                command == CommandType.USEV.name -> l_2(context, data)
                else -> {
                    // The debug line names only the type. The full payload goes only to the dev
                    // log.
                    AuthLogger2.debug("Discard a command: $command")
                    AuthLogger2.dev("Discard a command: $payload")
                    null
                }
            }
        } catch (e: Exception) {
            // A parse failure is swallowed here and falls through to the null return below.
            AuthLogger2.debug(e)
        }

        return null
    }

}
