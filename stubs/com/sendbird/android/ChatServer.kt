// Part of the Sendbird Chat SDK stand-in: its link to the chat-server stand-in (stubs/backend/ChatStandIn.java) at the address of the app's setting SendBirdService.url (127.0.0.1). Calls run in order on one background thread and their handlers on the main thread; while connected, a daemon thread long-polls the server's events and hands them to the registered channel handlers on the main thread.
package com.sendbird.android

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.OpenChannel
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.GroupChannelHandler
import com.sendbird.android.handler.OpenChannelHandler
import com.sendbird.android.user.User
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

internal object ChatServer {
    private val calls = Executors.newSingleThreadExecutor { r -> Thread(r, "chat-calls").apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    @Volatile
    var accessToken: String? = null
    @Volatile
    private var poller: Thread? = null

    /**
     * The host comes from the app's own string setting, unlike the Sendbird SDK, which builds its
     * API host from the application ID.
     */
    private val baseUrl: String
        get() = com.garbenor.android.common.Messages.getString("SendBirdService.url").trimEnd('/')

    /** One request; the server's error (or none reachable) comes back as a SendbirdException. */
    fun call(method: String, path: String, body: JsonObject? = null): JsonElement {
        try {
            val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = 5_000
            connection.readTimeout = 10_000
            accessToken?.let { connection.setRequestProperty("Access-Token", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val ok = connection.responseCode < 400
            val text = (if (ok) connection.inputStream else connection.errorStream)?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            val json = if (text.isEmpty()) JsonObject() else JsonParser.parseString(text)
            if (!ok) {
                val error = json.asJsonObject.getAsJsonObject("error")
                throw SendbirdException(error?.get("message")?.asString, error?.get("errorId")?.asString?.toIntOrNull() ?: 800220)
            }
            return json
        } catch (e: SendbirdException) {
            throw e
        } catch (e: Exception) {
            throw SendbirdException("No chat server is reachable at $baseUrl: $e", e, SendbirdChat.ERR_NETWORK)
        }
    }

    /** Runs [work] after the earlier calls, then [done] on the main thread with its result or error. */
    fun <T> async(work: () -> T, done: ((T?, SendbirdException?) -> Unit)?) {
        calls.execute {
            val result = try {
                Result.success(work())
            } catch (e: Exception) {
                Result.failure(if (e is SendbirdException) e else SendbirdException(e, 800220))
            }
            done ?: return@execute
            main.post { done(result.getOrNull(), result.exceptionOrNull() as SendbirdException?) }
        }
    }

    /** Starts the event poll of the connected user from the server's latest event. */
    fun startEvents() {
        // Events arrive through repeated HTTP requests to the events path, with a one-second pause
        // after each failed request. The Sendbird SDK instead receives them over its WebSocket
        // connection. The first reply only records the starting event number, so events from
        // before the poll began are never dispatched.
        val thread = Thread({
            var last = -1L
            while (poller === Thread.currentThread()) {
                try {
                    val reply = call("GET", "events?after=$last").asJsonObject
                    if (last >= 0) {
                        reply.getAsJsonArray("events").forEach { e -> main.post { dispatch(e.asJsonObject) } }
                    }
                    last = reply.get("last").asLong
                } catch (e: SendbirdException) {
                    Thread.sleep(1_000)
                }
            }
        }, "chat-events")
        thread.isDaemon = true
        poller = thread
        thread.start()
    }

    fun stopEvents() {
        poller = null
    }

    private fun dispatch(event: JsonObject) {
        val channel = BaseChannel.fromJson(event.getAsJsonObject("channel"))
        val payload = event.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject
        for (handler in SendbirdChat.channelHandlers()) {
            if ((handler is GroupChannelHandler && channel !is GroupChannel) || (handler is OpenChannelHandler && channel !is OpenChannel)) {
                continue
            }
            when (event.get("cat").asString) {
                "MESG" -> handler.onMessageReceived(channel, BaseChannel.messageFromJson(payload!!, channel.url))
                "MEDI" -> handler.onMessageUpdated(channel, BaseChannel.messageFromJson(payload!!, channel.url))
                "DELM" -> handler.onMessageDeleted(channel, payload!!.get("msg_id").asLong)
                "CHNG" -> handler.onChannelChanged(channel)
                "READ" -> (handler as? GroupChannelHandler)?.onReadStatusUpdated(channel as GroupChannel)
                "TYPE" -> (handler as? GroupChannelHandler)?.onTypingStatusUpdated(channel as GroupChannel)
                "JOIN" -> (handler as? GroupChannelHandler)?.onUserJoined(channel as GroupChannel, userFromJson(payload!!))
                "LEAV" -> (handler as? GroupChannelHandler)?.onUserLeft(channel as GroupChannel, userFromJson(payload!!))
            }
        }
    }

    fun userFromJson(json: JsonObject): User =
        User(json.get("user_id").asString, json.get("nickname")?.takeIf { !it.isJsonNull }?.asString ?: "", json.get("profile_url")?.takeIf { !it.isJsonNull }?.asString ?: "")
}
