/*
 * Adds another user as a chat buddy and opens the resulting channel. doExecute stops with a toast
 * when the id is the signed-in user's own. Otherwise it asks the chat service, on the main
 * dispatcher, to befriend the user and passes along a FriendBuddyListener. On success the listener
 * shows a confirmation toast and opens the chat screen, unless the context already shows that
 * channel. Failures show a generic error unless suppressErrors is set.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.widget.Toast
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sendbird.SendBirdHelper
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.sendbird.android.channel.BaseChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils
import resources.R
import services.common.Tuple
import kotlin.coroutines.CoroutineContext

class OpenBuddyCommand(context: Context, private val userId: Long, private val suppressErrors: Boolean)
    : Command(context), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    public override fun doExecute(callback: CommandListener?) {
        // Befriending oneself is treated as a successful no-op: a toast, then onCompleted, with no
        // service call.
        if (MigraineServiceFactory.migraineService.userId == userId) {
            ToastUtils.getToastInstance(context,
                    R.string.selfBuddyMessage,
                    Toast.LENGTH_SHORT).show()
            callback?.onCompleted(this)
        } else {
            launch {
                try {
                    friendBuddyToUser()
                    // This fires once the request call returns. The outcome arrives separately
                    // through FriendBuddyListener, whose failure path does not call this callback.
                    callback?.onCompleted(this@OpenBuddyCommand)
                } catch (ex: Exception) {
                    if (!suppressErrors) {
                        ErrorHandler.handleError(context, ex, false, context.getString(R.string.genericErrorMessage))
                    }
                    callback?.onError(ex, this@OpenBuddyCommand)
                }
            }
        }
    }

    override fun getTitle(): String {
        return context.getString(R.string.chatCommandTitle)
    }

    private suspend fun friendBuddyToUser() {
        withContext(Dispatchers.Main) {
            SendBirdServiceFactory.getSendBirdService().friendBuddyToUser(userId, FriendBuddyListener(this@OpenBuddyCommand))
        }
    }

    /**
     * True only when the context is a BuddyChatActivity whose current channel has the same url as
     * the given channel.
     */
    fun isCurrentChannel(theChannel: BaseChannel): Boolean {
        if (context is BuddyChatActivity) {
            val activity = context as BuddyChatActivity
            val currentChannel = activity.currentChannel
            if (currentChannel != null && currentChannel.url == theChannel.url) {
                return true
            }
        }
        return false
    }

    override fun canExecute(): Boolean {
        // A zero user id is rejected here; the check against the user's own id happens later, in
        // doExecute.
        return context != null && userId != 0L
    }

    /**
     * Holds the command so the callbacks can reach its context, its suppressErrors flag and
     * isCurrentChannel.
     */
    class FriendBuddyListener constructor(val command: OpenBuddyCommand) : SendBirdTaskListener {

        override fun onSuccess(result: Any) {
            // Results that are not a Tuple are ignored. The tuple's key is taken as the channel,
            // and its value as the string shown in the added-buddy message.
            if (result is Tuple<*, *>) {
                val buddyChannelAndPet = result
                val theChannel = buddyChannelAndPet.getKey() as BaseChannel?
                ToastUtils.getToastInstance(command.context,
                        command.context.getString(R.string.buddyAddedMessage, buddyChannelAndPet.getValue() as String),
                        Toast.LENGTH_SHORT).show()
                // skip opening the chat if this channel is already shown
                if (!command.isCurrentChannel(theChannel!!)) {
                    SendBirdHelper.getInstance().openChatScreen(command.context, theChannel)
                }
            }
        }

        override fun onFailure(ex: Exception) {
            // Only the error message is shown here; the command's CommandListener is not notified
            // from this path.
            if (!command.suppressErrors) {
                ErrorHandler.handleError(command.context, ex, false, command.context.getString(R.string.genericErrorMessage))
            }
        }
    }
}
