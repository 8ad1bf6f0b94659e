/*
 * Hosts one sleep-detection sensor sync adapter per process and hands its binder to the system
 * sync framework. onCreate reads settings from a bundled properties resource and builds the
 * adapter once, under a lock. onBind then returns that adapter's binder, so onCreate must have run
 * first. createSyncAccount registers the account that syncs run under.
 */
package com.garbenor.service.sleep.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.garbenor.service.sensorstracking.sync.SensorsSyncTarget
import syncadapter.SensorsSyncAdapter
import syncconfig.ConfigProperties

class SleepDetectionSensorsSyncService : Service() {

    companion object {

        /**
         * Shared by every instance of this service in the process; stays null until the first
         * onCreate.
         */
        private var syncAdapter: SensorsSyncAdapter? = null

        private val lock = Object()


        fun createSyncAccount(context: Context): Account {
            val account = Account("Migraine Buddy", "migraine.garbenor.com")
            val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
            try {
                // The account is returned whether or not adding it succeeds.
                accountManager.addAccountExplicitly(account, null, null)
            } catch (e: Exception) {
                "Error adding account.Exception: ${e}"
            }
            return account
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return syncAdapter!!.syncAdapterBinder
    }

    override fun onCreate() {
        val cp: ConfigProperties =
            ConfigProperties.getInstance(SleepDetectionSensorsSyncService::class.java.getResourceAsStream("SleepDetectionSensorDataSyncAdapter.properties"))

        // The lock stops concurrent onCreate calls from building two adapters, so later instances
        // reuse the first one.
        synchronized(lock) {
            if (syncAdapter == null) {
                syncAdapter = SensorsSyncAdapter(
                    applicationContext,
                    autoInitialize = true,
                    allowParallelSyncs = false,
                    cp,
                    SensorsSyncTarget.SLEEP_DETECTION
                )
            }
        }
    }
}
