/*
 * Starts the onboarding activity on its WELCOME screen only after both checks pass, then reports
 * completion to the listener. Completion is reported even when nothing was started, so a
 * surrounding composite continues past this step.
 */
package com.garbenor.migraineapp.command

import android.content.Intent
import android.content.Context
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingActivity
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingScreen
import com.garbenor.migraineapp.view.util.ActivityHost
import com.garbenor.service.healthconnect.HealthConnectAvailability
import com.garbenor.service.healthconnect.HealthConnectManager

/**
 * Opens Health Connect Onboarding if Health connect is enabled AND installed
 * else just do nothing
 */
class OpenHealthConnectOnboardingCommand(context: Context) : Command(context) {

    override fun doExecute(mListener: CommandListener?) {
        if (RemoteConfig.isHealthConnectEnabled() && HealthConnectManager.getAvailability(context) == HealthConnectAvailability.INSTALLED) {
            val intent = HealthConnectOnboardingActivity.getIntent(context, HealthConnectOnboardingScreen.WELCOME).apply {
                // Android requires NEW_TASK when an activity is started from a non-activity
                // context, which the plain startActivity branch allows.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Contexts implementing ActivityHost start it through their own startActivity2; any
            // other context uses the standard startActivity.
            if (context is ActivityHost) {
                context.startActivity2(intent)
            } else {
                context.startActivity(intent)
            }
        }

        mListener?.onCompleted(this)
    }

    override fun canExecute(): Boolean {
        return true
    }
}
