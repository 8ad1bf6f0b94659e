/*
 * Hosts the React Native "HomeScreen" component and relays native events to it through
 * emitReactEvent. Config updates and location broadcasts are listened for from onCreate to
 * onDestroy, while the sync broadcast receiver is registered only between onResume and onPause. A
 * location change that arrives while the screen is away is held in pendingLocationChange and sent
 * on the next resume. Each resume also refetches server config, attaches the sync state listener
 * and starts a sync when the sync manager is idle.
 */
package com.garbenor.migraineapp.view.fragment.main

import broadcast.BroadcastManagers
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import userconfig.UserConfigUpdatedEvent
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.AppStatusHelper
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.service.sync.SyncManager
import com.garbenor.service.sync.SyncState
import com.facebook.react.ReactApplication
import com.garbenor.migraineapp.reactnative.fragment.ReactHomeContainerFragment

class HomeScreenFragment : ReactHomeContainerFragment() {

    override fun getReactComponentName(): String = "HomeScreen"

    /**
     * Set by locationReceiver and cleared in onResume, so a location change is reported to JS
     * once, on the next resume, however many broadcasts arrived.
     */
    private var pendingLocationChange = false

    /**
     * Registered in onCreate and unregistered in onDestroy. Each update refetches server config
     * and then tells JS through userConfigUpdated.
     */
    private val userConfigEvent = UserConfigUpdatedEvent().apply {
        setListener {
            refreshUserConfig()
        }
    }

    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return
            pendingLocationChange = true
        }
    }

    /**
     * On a sync broadcast, revalidates app status, starts sleep tracking if needed, and notifies
     * both JS and the activity, when the activity implements SyncEventListener.
     */
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context ?: return
            intent ?: return
            this@HomeScreenFragment.context?.let {
                AppStatusHelper.validateAll(it)
            }
            MainScreenHelper.startSleepTrackingIfNeeded()
            emitReactEvent("syncCompleted")
            (activity as? SyncManager.SyncEventListener)?.onSyncCompleted()

        }
    }

    /**
     * Installed on the sync state holder in onResume. Every state reaches JS by name; SUCCESS
     * additionally notifies the activity and emits syncCompleted, the same pair the sync broadcast
     * sends.
     */
    private fun emitSyncStateChanged(state: SyncState, previous: SyncState) {
        // Forward raw state to JS
        emitReactEvent("syncStateChanged", state.name)
        if (state == SyncState.SUCCESS) {
            (activity as? SyncManager.SyncEventListener)?.onSyncCompleted()
            emitReactEvent("syncCompleted")
        }
    }

    /**
     * Hands the result to the React instance manager before the normal fragment handling, but only
     * when the application is a ReactApplication.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (activity?.application as? ReactApplication)?.reactNativeHost?.reactInstanceManager
            ?.onActivityResult(activity, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let { userConfigEvent.register(it) }
        context?.let {
            BroadcastManagers.getLocalBroadcastManager().register(
                it,
                locationReceiver,
                IntentFilter("com.garbenor.migraineapp.intent.LOCATION_UPDATED"),
                Context.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        context?.let { userConfigEvent.unregister(it) }
        context?.let {
            BroadcastManagers.getLocalBroadcastManager().unregister(it, locationReceiver)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Mirrors the registration in onResume, so sync broadcasts sent while the fragment is
        // paused do not reach it.
        BroadcastManagers.getLocalBroadcastManager().unregister(context, syncReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        BroadcastManagers.getLocalBroadcastManager().register(
            context,
            syncReceiver,
            IntentFilter("com.garbenor.migraineapp.refresh.sync"),
            Context.RECEIVER_NOT_EXPORTED
        )
        context?.let {
            ServerConfigManager.fetchServerConfigFromHome(it) {
                emitReactEvent("userConfigUpdated")
            }
        }
        if (pendingLocationChange) {
            pendingLocationChange = false
            emitReactEvent("userChangedLocation")
        }

        val syncManager = SyncManager.getInstance()
        // The listener is replaced on every resume and is not cleared in onPause.
        syncManager.syncStateHolder.setListener(::emitSyncStateChanged)
        val syncState = syncManager.syncStateHolder.getState()
        // A new sync starts only from IDLE. Its completion callback reads the final state and
        // reports ERROR or NO_NETWORK to the activity as a failure.
        if (syncState == SyncState.IDLE) {
            syncManager.whenCompleted {
                val state = syncManager.syncStateHolder.getState()
                if (state == SyncState.ERROR || state == SyncState.NO_NETWORK) {
                    (activity as? SyncManager.SyncEventListener)?.onSyncFailed()
                }
            }
            syncManager.syncData()
        }

        MainApplication.trackScreen(HomeScreenFragment::class.java.simpleName)

        // willAppear is sent 500 ms after resume, and only if the fragment has a view at that
        // moment.
        view?.postDelayed({
            emitReactEvent("willAppear")
        }, 500)
    }

    /**
     * Triggered by userConfigEvent. It uses fetchServerConfig, whereas onResume uses
     * fetchServerConfigFromHome, and both emit userConfigUpdated when done.
     */
    private fun refreshUserConfig() {
        context?.let {
            ServerConfigManager.fetchServerConfig(it) {
                emitReactEvent("userConfigUpdated")
            }
        }
    }
}
