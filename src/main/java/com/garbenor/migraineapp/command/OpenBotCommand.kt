/*
 * Opens the chat screen of a bot buddy looked up by id, optionally seeding the bot with a query
 * first. The lookup runs on the IO dispatcher inside a coroutine on the main dispatcher, and the
 * intent the bot builds is opened from the command's context. Any exception shows a generic error
 * unless suppressErrors is set, and is always passed to the listener's onError.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import com.garbenor.migraineapp.util.BotBuddies
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.service.buddy.BotBuddy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.R
import kotlin.coroutines.CoroutineContext

class OpenBotCommand(context: Context, private val buddyId: Long?, private val query: String?,
                     private val suppressErrors: Boolean)
    : Command(context), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    public override fun doExecute(callback: CommandListener?) {
        launch {
            try {
                val bot = getBotBuddy()
                // When no bot is found for the id, nothing is opened but completion is still
                // reported.
                if (bot != null) {
                    if (query != null) {
                        bot.query = query
                    }
                    val chatIntent = bot.onBuddiesScreenClickOpenIntent(context)
                    UiUtils.openActivity(context, context::class.java.simpleName, chatIntent)
                }
                callback?.onCompleted(this@OpenBotCommand)
            } catch (e: Exception) {
                if (!suppressErrors) {
                    ErrorHandler.handleError(context,
                            e,
                            false,
                            context.getString(R.string.genericErrorMessage))
                }
                callback?.onError(e, this@OpenBotCommand)
            }
        }
    }

    override fun getTitle(): String {
        return context.getString(R.string.chatCommandTitle)
    }

    private suspend fun getBotBuddy(): BotBuddy<*, *>? {
        return withContext(Dispatchers.IO) {
            BotBuddies.getBotBuddy(buddyId)
        }
    }

    /**
     * Null and zero ids are rejected, so getBotBuddy is only reached with a non-zero id.
     */
    override fun canExecute(): Boolean {
        return context != null && buddyId != null && buddyId != 0L
    }
}
