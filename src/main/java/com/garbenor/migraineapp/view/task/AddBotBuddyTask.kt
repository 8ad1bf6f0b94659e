package com.garbenor.migraineapp.view.task

import android.content.Context
import android.widget.Toast
import app.resources.R
import com.garbenor.migraineapp.util.BotBuddies
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.buddy.BuddyServiceProvider
import services.common.Tuple
import toast.ToastUtils

/**
 * Adds the bot with the given id to the user's buddies through the buddy service, off the main
 * thread. The result handed to onSuccess is a Tuple of whether the service added the bot and the
 * bot's name (null when the bot is not among the user's custom buddies).
 */
open class AddBotBuddyTask(context: Context, private val botId: Long?) :
    ProgressDialogTask<Void, Tuple<*, *>>(context) {

    override fun doInBackground2(vararg params: Void?): Tuple<*, *> {
        val added = BuddyServiceProvider.getBuddyService().addFriendBot(botId!!)
        val bot = BotBuddies.getBotBuddy(botId)
        return Tuple(added, bot?.name)
    }

    public override fun onSuccess(result: Tuple<*, *>) {
        showResultToast(result)
    }

    /** Tells the user the bot was added, when the service added it and its name is known. */
    open fun showResultToast(result: Tuple<*, *>) {
        val name = result.value as String?
        if (result.key == true && name != null) {
            ToastUtils.getToastInstance(context, context.getString(R.string.buddyAddedMessage, name),
                    Toast.LENGTH_SHORT).show()
        }
    }
}
