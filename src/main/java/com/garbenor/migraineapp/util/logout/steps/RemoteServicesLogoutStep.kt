/*
 * Signs the user out of remote services as one logout step on the IO dispatcher. It asks SendBird
 * to disconnect, then logs out of Branch, clears Google credential state and finally calls
 * migraineService.logout(true). A throw from any call skips the remaining calls and becomes a
 * failure result, while cancellation is rethrown.
 */
package com.garbenor.migraineapp.util.logout.steps

import android.content.Context
import com.garbenor.migraineapp.auth.GoogleSignInHelper
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.logout.ExecuteLogoutStepResult
import com.garbenor.migraineapp.util.logout.LogoutAction
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import io.branch.referral.Branch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteServicesLogoutStep(
    private val context: Context,
    private val migraineService: MigraineService,
    private val googleSingInHelper: GoogleSignInHelper
) : LogoutAction {

    override suspend fun logout(): ExecuteLogoutStepResult = withContext(Dispatchers.IO) {
        try {
            // The disconnect reports back only through this listener and is not awaited. Its
            // failures are just logged, so they never fail the step.
            SendBirdServiceFactory.getSendBirdService().disconnectUser(object : SendBirdTaskListener {
                override fun onFailure(e: Exception?) {
                    // A null exception is replaced with a generic one, so logError always gets a
                    // value.
                    MainApplication.logError(
                        TAG,
                        e ?: Exception("Sendbird disconnect user unknown error!")
                    )
                }
                override fun onSuccess(result: Any?) {
                    // no-impl
                }
            })

            Branch.getInstance().logout()

            googleSingInHelper.clearCredentialState()

            // Runs after the third-party sign-outs, so an earlier throw means this call never
            // happens.
            migraineService.logout(true)
            ExecuteLogoutStepResult.success()
        } catch (e: Exception){
            // Rethrown so coroutine cancellation propagates instead of being returned as a failed
            // step.
            if (e is CancellationException) throw e
            ExecuteLogoutStepResult.failure(e)
        }
    }

    companion object {
        private const val TAG = "RemoteServicesLogoutStep"
    }
}
