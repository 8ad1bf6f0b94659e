package com.garbenor.migraineapp.command

import android.content.Context
import androidx.activity.ComponentActivity
import com.garbenor.migraineapp.controller.MainApplication

/**
 * Another 'creative' [Command] - this performs what a 'back' operation would do if the user tapped
 * on the top-left back button.
 */
class BackCommand(context: Context) : Command(context) {

    override fun doExecute(listener: CommandListener?) {
        val activity = MainApplication.getCurrentActivity()
        activity?.runOnUiThread {
            if (activity is ComponentActivity) {
                activity.onBackPressedDispatcher.onBackPressed()
            }
            else {
                activity.onBackPressed()
            }
        }
    }

    override fun canExecute(): Boolean {
        return true
    }
}
