package userconfig

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import broadcast.BroadcastManagers

/**
 * Listens on the local broadcast channel for the notice that the user's config changed on the
 * server, and calls the listener for each notice while registered.
 */
class UserConfigUpdatedEvent {

    companion object {
        const val ACTION = "com.garbenor.migraineapp.intent.USER_CONFIG_UPDATED"
    }

    private var listener: (() -> Unit)? = null

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            listener?.invoke()
        }
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun register(context: Context) {
        BroadcastManagers.getLocalBroadcastManager().register(context, receiver, IntentFilter(ACTION))
    }

    fun unregister(context: Context) {
        BroadcastManagers.getLocalBroadcastManager().unregister(context, receiver)
    }
}
