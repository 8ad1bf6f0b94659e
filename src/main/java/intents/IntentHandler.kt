package intents

import android.content.Context
import android.content.Intent

/** Handles an app intent whose action it was registered for; true when it acted on it. */
fun interface IntentHandler {
    fun handle(context: Context, intent: Intent): Boolean
}
