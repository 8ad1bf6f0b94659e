/*
 * Opens the chat screen for a channel unless the context is a BuddyChatActivity already showing
 * that channel. In both cases it reports completion straight away.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import com.garbenor.service.sendbird.SendBirdHelper

class OpenChatCommand(context: Context, private val channelUrl: String, private val openNew: Boolean) : Command(context) {

    private fun isCurrentChannel(): Boolean {
        return when {
            // Matching is by channel URL. Any other context, or a chat activity with no current
            // channel, counts as not current.
            context is BuddyChatActivity && context.currentChannel != null -> {
                (context.currentChannel!!.url == channelUrl)
            }
            else -> {
                false
            }
        }
    }

    public override fun doExecute(mListener: CommandListener?) {
        if (isCurrentChannel()) {
            mListener?.onCompleted(this)
        } else {
            SendBirdHelper.getInstance().openChatScreen(this.context, channelUrl, openNew)
            mListener?.onCompleted(this)
        }
    }

    override fun canExecute(): Boolean {
        return true
    }
}
