package handlers

import android.content.Context
import android.content.Intent
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import intents.IntentHandler

/** "com.garbenor.intent.APP_MANAGE": opens the app at its launcher, which routes the user. */
class AppManageHandler : IntentHandler {
    override fun handle(context: Context, intent: Intent): Boolean {
        context.startActivity(
            Intent(context, LauncherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return true
    }
}
