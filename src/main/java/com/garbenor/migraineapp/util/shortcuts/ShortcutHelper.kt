/*
 * Keeps the app's launcher shortcuts in step with login state and the last recorded migraine
 * through the system ShortcutManager. reloadShortcuts checks the login requirement first. If a
 * login is needed, it clears the dynamic shortcuts and disables every mutable shortcut on the
 * caller's thread. Otherwise it launches a coroutine on the IO dispatcher that loads the last
 * event, disables the record-migraine shortcuts and replaces the dynamic set.
 * getManageableShortcuts supplies both disable paths, and failures are logged through
 * MainApplication.
 */
package com.garbenor.migraineapp.util.shortcuts

import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import analytics.Analytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.LoginRequirement
import services.migraine.MigraineEvent

class ShortcutHelper(mContext: Context) : CoroutineScope {

    private val context = mContext
    /**
     * Constructing the helper throws if the system returns no ShortcutManager.
     */
    private val shortcutManager: ShortcutManager = context.getSystemService(ShortcutManager::class.java)!!

    fun clearDynamicShortcuts() {
        try {
            shortcutManager.removeAllDynamicShortcuts()
        } catch (e: Exception) {
            MainApplication.logException("com.garbenor.migraineapp.util.shortcuts.ShortcutHelper", e)
        }
    }

    private fun disableUserShortcuts() {
        // Covers pinned as well as dynamic shortcuts, so a logged-out user cannot launch any
        // mutable shortcut from the home screen.
        val shortcutIds = getManageableShortcuts().map { it.id }
        shortcutManager.disableShortcuts(shortcutIds)
    }

    private fun disableRecordMigraineShortcuts() {
        // Only ids starting with this exact prefix match; other mutable shortcuts stay enabled.
        val shortcutIds = getManageableShortcuts().filter { shortcutInfo ->
            shortcutInfo.id.startsWith("createShortcutRecordMigraineWithAttackType:")
        }.map { it.id }
        shortcutManager.disableShortcuts(shortcutIds)
    }

    private suspend fun getLastMigraineEvent(): MigraineEvent? = withContext(Dispatchers.IO) {
        MigraineServiceFactory.migraineService.lastMigraine
    }

    fun getManageableShortcuts(): List<ShortcutInfo> {
        val shortcutInfos = mutableListOf<ShortcutInfo>()
        val ids = hashSetOf<String>()
        // Immutable shortcuts are skipped because disableShortcuts throws for them. Dynamic
        // shortcuts are collected first, then pinned ones whose id was not seen, so a shortcut
        // that is both dynamic and pinned appears once.
        for (shortcutInfo in shortcutManager.dynamicShortcuts) {
            if (!shortcutInfo.isImmutable) {
                shortcutInfos += shortcutInfo
                ids += shortcutInfo.id
            }
        }
        for (shortcutInfo in shortcutManager.pinnedShortcuts) {
            if (!shortcutInfo.isImmutable && shortcutInfo.id !in ids) {
                shortcutInfos += shortcutInfo
                ids += shortcutInfo.id
            }
        }
        return shortcutInfos
    }

    fun reloadShortcuts() {
        val migraineService = MigraineServiceFactory.migraineService
        // This branch is not wrapped in try, so an exception from disableUserShortcuts reaches the
        // caller.
        if (migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
            clearDynamicShortcuts()
            disableUserShortcuts()
            return
        }

        launch {
            // On a lookup failure everything is disabled and the flow continues with null, which
            // makes hasUnfinishedEvent false.
            val lastMigraineEvent: MigraineEvent? = try {
                getLastMigraineEvent()
            } catch (e: Exception) {
                MainApplication.logException("com.garbenor.migraineapp.util.shortcuts.ShortcutHelper", e)
                // Service failed to load last migraine event. We disable all shortcuts
                disableUserShortcuts()
                null
            }

            try {
                // An event counts as unfinished only when one exists and its endTime is null.
                val hasUnfinishedEvent = lastMigraineEvent != null && lastMigraineEvent.endTime == null

                // We first disable all Record Migraine shortcuts.
                disableRecordMigraineShortcuts()

                // Both branches yield an empty list, so the set call below leaves no dynamic
                // shortcuts.
                val dynamicShortcuts: List<ShortcutInfo> = if (hasUnfinishedEvent) {
                    emptyList()
                } else {
                    emptyList()
                }

                // setDynamicShortcuts returns false when the call is rate-limited; that outcome is
                // reported to analytics rather than retried.
                if (!shortcutManager.setDynamicShortcuts(dynamicShortcuts)) {
                    Analytics.sendEventToAnalytics(context, "shortcut-action-failed")
                }
            } catch (e: Exception) {
                MainApplication.logException("com.garbenor.migraineapp.util.shortcuts.ShortcutHelper", e)
            }
        }
    }

    /**
     * Every launch from this helper runs on the IO dispatcher with no parent Job, so nothing
     * cancels it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    companion object {
    }
}
