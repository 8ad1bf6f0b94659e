/*
 * Adds a chat channel and then opens it as a two-step composite. The open step starts only after
 * adding has completed, and a failed add stops before opening.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import app.resources.R

class CreateAndOpenChannelCommand(context: Context, channelUrl: String, openNew: Boolean, forceCreate: Boolean) : CompositeCommand(context) {
    init {
        commands = arrayListOf<Command>()
        commands!!.add(AddChannelCommand(context, channelUrl, openNew, forceCreate))
        commands!!.add(OpenChatCommand(context, channelUrl, openNew))
    }

    override fun getTitle(): String? {
        return context.getString(R.string.msg_bots_open_today)
    }
}
