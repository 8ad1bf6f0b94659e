package com.garbenor.migraineapp.command.handler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper

/**
 * Receives the local broadcast OpenScreenCommand sends for a screen that no activity handles, and
 * opens the main screen with the same extras, so it selects the screen named by the "screen"
 * extra. Each receiver serves one command and unregisters itself.
 */
class OpenScreenBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(context, this)
        val mainIntent = MainScreenHelper.createStartIntent(context)
        intent.extras?.let { mainIntent.putExtras(it) }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(mainIntent)
    }
}
