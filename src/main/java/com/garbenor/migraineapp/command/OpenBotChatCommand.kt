/*
 * Loads the bot buddy and then opens its chat as a two-step composite. The same suppressErrors
 * flag goes to both steps, and a failed load stops before the chat is opened.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import app.resources.R

class OpenBotChatCommand (
    context: Context,
    botId: Long,
    inputMessage: String?,
    suppressErrors: Boolean
) : CompositeCommand(context) {

    init {
        commands = arrayListOf<Command>()
        commands!!.add(LoadBuddyCommand(context, botId, suppressErrors))
        commands!!.add(OpenBotCommand(context, botId, inputMessage, suppressErrors))
    }

    override fun getTitle(): String? {
        return context.getString(R.string.msg_bots_open_today)
    }
}
