package intents

import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap

/** The handler of each app intent action, registered at start-up. */
object IntentHandlerRegistry {
    private val handlers = ConcurrentHashMap<String, IntentHandler>()

    @JvmStatic
    fun register(handler: IntentHandler, action: String) {
        handlers[action] = handler
    }

    /** Passes the intent to the handler of its action; false when none is registered. */
    @JvmStatic
    fun handle(context: Context, intent: Intent): Boolean {
        val handler = intent.action?.let { handlers[it] } ?: return false
        return handler.handle(context, intent)
    }
}
