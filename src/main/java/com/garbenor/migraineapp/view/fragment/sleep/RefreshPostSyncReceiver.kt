package com.garbenor.migraineapp.view.fragment.sleep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.base.BaseFragment

/**
 * After a sync, asks the screen it was made for to load its data again.
 */
class RefreshPostSyncReceiver(private val fragment: BaseFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (fragment.isAdded) {
            fragment.onRefreshRequested()
        }
    }
}
