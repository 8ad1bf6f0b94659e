package handlers

import android.content.Context
import android.content.Intent
import com.garbenor.migraineapp.command.LaunchWizardCommand
import intents.IntentHandler

/** "com.garbenor.intent.MIGRAINE_MANAGE": opens the ongoing migraine, or a new one in the wizard. */
class MigraineManageHandler : IntentHandler {
    override fun handle(context: Context, intent: Intent): Boolean {
        LaunchWizardCommand(context).execute()
        return true
    }
}
