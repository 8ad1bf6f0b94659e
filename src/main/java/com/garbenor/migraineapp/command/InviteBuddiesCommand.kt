package com.garbenor.migraineapp.command

import android.content.Context
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.SendBirdBranchIODialogUtil
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity

/**
 * A UI command that starts the process of sharing an invitation link.
 *
 * If the supplied delayed flag is false, the invitation is shared at once from the current
 * foreground screen. Otherwise the share waits until the main screen is in front (or until
 * five retries have passed).
 */
class InviteBuddiesCommand(context: Context, private val delayed: Boolean) : Command(context) {

    public override fun doExecute(listener: CommandListener?) {
        if(!delayed) {
            shareInviteLink()
        }
        else {
            redirectToDialog(0);
        }

        listener?.onCompleted(this)
    }

    companion object {
        private fun shareInviteLink() {
            var activity = MainApplication.getCurrentActivity()
            if (activity is FragmentActivity) {
                SendBirdBranchIODialogUtil.shareBuddyInvitationLink(activity)
            }
        }

        private fun redirectToDialog(attempt: Int) {
            val h = Handler()
            h.postDelayed({
                              var activity = MainApplication.getCurrentActivity()
                              if(activity is MainScreenActivity || attempt >= 5) {
                                  shareInviteLink()
                              }
                              else {
                                  h.postDelayed({ redirectToDialog(attempt + 1) }, 200)
                              }
                          }, 200)

        }
    }

    public override fun canExecute(): Boolean {
        return true
    }
}
