/*
 * Opens an app screen by name through an implicit intent whose action is the package name, a dot
 * and the screen name; for example, package p.q and screen settings give p.q.settings. If an
 * activity resolves for that action, it is started. Otherwise, when the package manager lists a
 * broadcast receiver for it, an OpenScreenBroadcastReceiver is registered locally and the intent
 * is broadcast. Completion is reported in every case, whether or not anything handled the intent.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.command.handler.OpenScreenBroadcastReceiver
import com.garbenor.migraineapp.view.activity.BaseMigraineActivity
import com.garbenor.migraineapp.view.util.ActivityHost

class OpenScreenCommand(
    context: Context,
    private val screenName: String,
    private val launchOptions: Map<String, Any>? = null,
    private val extras: Bundle? = null,
    private val flags: Int = 0
) : Command(context) {

    override fun doExecute(mListener: CommandListener?) {
        val broadcastMessage = String.format("%s.%s", context.packageName, screenName)
        val intent = Intent(broadcastMessage)
        // A flags value of 0 means none were given, so NEW_TASK is used. Any other value replaces
        // it entirely rather than being combined with it.
        intent.flags = if (flags == 0) Intent.FLAG_ACTIVITY_NEW_TASK else flags
        if (extras != null) {
            intent.putExtras(extras)
        }
        // Set after the caller's extras, so it overrides any "screen" key they carry.
        intent.putExtra("screen", screenName)
        if (launchOptions != null) {
            // Launch option values are converted with toString before being packed into a bundle,
            // so non-string values reach the screen as text.
            val launchOptionsBundle: Bundle = BaseMigraineActivity.bundleFromMap(launchOptions!!.mapValues { it.value.toString() })
            intent.putExtra("LaunchOptionsIntentName", launchOptionsBundle)
        }
        val pm = context.packageManager
        // MATCH_DEFAULT_ONLY limits the match to activities that accept implicit intents through
        // the default category.
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (context is ActivityHost) {
                context.startActivity2(intent)
            } else {
                context.startActivity(intent)
            }
        } else {
            // No activity handles the screen: fall back to a local broadcast
            val receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES)
            // The broadcast is sent only when the package manager reports a receiver for this
            // intent; only then is the self-unregistering local receiver registered for it.
            if (receivers.isNotEmpty()) {
                BroadcastManagers.getLocalBroadcastManager().registerReceiver(
                    context,
                    OpenScreenBroadcastReceiver(), IntentFilter(broadcastMessage),
                    Context.RECEIVER_NOT_EXPORTED
                )
                BroadcastManagers.getLocalBroadcastManager().sendBroadcast(context, intent)
            }
        }

        mListener?.onCompleted(this)
    }

    override fun canExecute(): Boolean {
        return screenName != null
    }

    companion object {
        private val TAG = OpenScreenCommand::class.java.simpleName
    }
}
