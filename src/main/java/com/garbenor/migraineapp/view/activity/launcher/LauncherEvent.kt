/*
 * Defines the messages LauncherViewModel sends to LauncherActivity. OpenActivity and ShowToast can
 * carry a next event, which handleEvent runs afterwards to form a chain. Finish and CheckBranchIO
 * are singletons.
 */
package com.garbenor.migraineapp.view.activity.launcher

import android.content.Intent
import android.widget.Toast

sealed interface LauncherEvent {
    /**
     * The optional intent supplies the extras and flags copied onto the start intent.
     */
    class OpenActivity(
        val activity: AvailableActivities,
        val intent: Intent? = null,
        val next: LauncherEvent? = null
    ) :
        LauncherEvent

    data object Finish : LauncherEvent
    data object CheckBranchIO : LauncherEvent
    class ShowToast(
        val messageRes: Int,
        val duration: Int = Toast.LENGTH_SHORT,
        val next: LauncherEvent? = null
    ) :
        LauncherEvent

    enum class AvailableActivities {
        SingIn,
        HomeScreen
    }
}
