/*
 * Loads a bot buddy by id through an AddBotBuddyTask on BuddyService's executor and reports the
 * outcome to the listener. This lets it serve as a step in a composite such as OpenBotChatCommand.
 */
package com.garbenor.migraineapp.command

import android.annotation.SuppressLint
import android.content.Context
import app.resources.R
import com.garbenor.migraineapp.view.task.AddBotBuddyTask
import com.garbenor.service.buddy.BuddyService
import services.common.Tuple

class LoadBuddyCommand(context: Context, buddyId: Long, private val suppressError: Boolean) : Command(context) {

    private val buddyId: Long? = buddyId

    override fun getTitle(): String? {
        return context.getString(R.string.msg_bots_open_today)
    }

    @SuppressLint("StaticFieldLeak")
    override fun doExecute(mListener: CommandListener?) {
        object : AddBotBuddyTask(context, buddyId) {
            /**
             * Success is routed through showResultToast, so the listener is told only after the
             * task's toast handling.
             */
            override fun onSuccess(result: Tuple<*, *>) {
                showResultToast(result)
            }

            override fun showResultToast(result: Tuple<*, *>) {
                super.showResultToast(result)
                mListener?.onCompleted(this@LoadBuddyCommand)
            }

            /**
             * suppressError only skips the task's own error handling; the listener still receives
             * the error, which stops a surrounding composite.
             */
            override fun onError(e: Exception) {
                if (!suppressError) {
                    super.onError(e)
                }
                mListener?.onError(e, this@LoadBuddyCommand)
            }
        }.executeOnExecutor(BuddyService.executor)
    }

    override fun canExecute(): Boolean {
        // An id of 0 is rejected, so run reports an argument error instead of starting the task.
        return context != null && buddyId != null && buddyId != 0L
    }
}
