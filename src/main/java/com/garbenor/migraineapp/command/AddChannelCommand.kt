/*
 * Invites the current user to a channel on a background thread, then reports the outcome on the
 * main thread. doExecute reads the user id and launches a coroutine that runs
 * inviteUsersToChannels on the IO dispatcher. If the result carries a name, it shows a success
 * toast, then tells the listener the command completed. Any exception is passed to the error
 * handler, depending on showErrorDialog, and to the listener's onError.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.widget.Toast
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.service.buddy.BuddyServiceProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.R
import toast.ToastUtils
import kotlin.coroutines.CoroutineContext

class AddChannelCommand(
    context: Context,
    val channelId: String?,
    val sendNotification: Boolean,
    val showErrorDialog: Boolean,
) : Command(context), CoroutineScope {
    /**
     * Coroutines launched from this command start on the main thread, so the toast and listener
     * callbacks run there; only the service call is moved off it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun canExecute(): Boolean {
        return context != null && channelId != null
    }

    override fun getTitle(): String {
        return context.getString(R.string.buddy_invite_dialog_title)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun inviteUsersToChannels(userId: Long): Map<String, String>? {
        return withContext(Dispatchers.IO) {
            return@withContext BuddyServiceProvider.getBuddyService().inviteUsersToChannel(
                channelId,
                listOf("$userId"),
                sendNotification
            ) as Map<String, String>?
        }
    }

    override fun doExecute(commandListener: CommandListener?) {
        // The user id is read on the calling thread before the coroutine starts.
        val userId = MigraineServiceFactory.migraineService.getUserId()
        launch {
            try {
                val inviteResultInfo = inviteUsersToChannels(userId)
                if (inviteResultInfo == null) {
                    this@launch.cancel()
                }
                // A missing result fails here and is reported through the error path below
                if (inviteResultInfo!!.containsKey("name")) {
                    ToastUtils.getToastInstance(
                        context, context.getString(R.string.buddy_invite_success, inviteResultInfo["name"]), Toast.LENGTH_SHORT
                    ).show()
                }
                commandListener?.onCompleted(this@AddChannelCommand)
            } catch (e: Exception) {
                // The shared error handler is used only when showErrorDialog is false; the
                // listener receives the exception in every case.
                if (!showErrorDialog) {
                    ErrorHandler.handleError(context, e, false, context.getString(R.string.request_error_msg_alt))
                }
                commandListener?.onError(e, this@AddChannelCommand)
            }
        }
    }

}
