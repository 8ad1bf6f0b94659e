/*
 * Lets React Native JavaScript drive native navigation under the name NativeNavigationHandler. It
 * can close the current activity, route URL strings through DeepLinkHandler, and run a command
 * resolved from a URI string, with the outcome reported through a promise. It can also restart the
 * main screen in a fresh task and open the medication screen from a reminder payload. Most entry
 * points use the foreground activity, but navigateToHome and the reminder path fall back to the
 * application's main context.
 */
package com.garbenor.migraineapp.reactnative.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.garbenor.javax.ws.rs.NotFoundException
import com.garbenor.migraineapp.command.Command
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.command.OpenScreenCommand
import com.garbenor.migraineapp.util.DeepLinkHandler

class RNNavigationHandler(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    @ReactMethod
    fun dismiss() {
        val activity = reactApplicationContext.currentActivity
        activity?.finish()
    }

    override fun getName() = MODULE_NAME

    companion object {
        const val MODULE_NAME = "NativeNavigationHandler"
        private const val MEDICATION_SCREEN: String = "MedicationScreen"
    }

    @ReactMethod
    fun navigateTo(url: String) {
        navigate(reactApplicationContext.currentActivity, url)
    }

    private fun navigate(currentActivity: Activity?, url: String) {
        DeepLinkHandler.getMainInstance()
            .handleDeepLink(currentActivity, Uri.parse(url))
    }

    @ReactMethod
    fun triggerAction(action: String, promise: Promise) {
        // When CommandFactory finds no command for the string, the Elvis branch rejects with
        // NotFoundException. Otherwise only the listener settles the promise: it resolves with the
        // original action string on completion or rejects with the command's exception.
        CommandFactory.instance.commandFromUriString(reactApplicationContext, action)?.let { command ->
            command.run(object : Command.CommandListener {
                override fun onCompleted(command: Command) {
                    promise.resolve(action)
                }

                override fun onError(e: Exception, command: Command) {
                    promise.reject(e)
                }

                override fun onExecute(command: Command) {
                }
            })
            // promise should be resolved by listener
        } ?: promise.reject(NotFoundException("No suitable command found for url: " + action))
    }

    @ReactMethod
    fun navigateToHome() {
        val context = reactApplicationContext.currentActivity
            ?: com.garbenor.migraineapp.controller.MainApplication.getMainContext()
        val intent = com.garbenor.migraineapp.view.activity.main.MainScreenHelper
            .createStartIntent(context!!)
            .apply {
                // NEW_TASK allows starting from the non-activity fallback context. Combined with
                // CLEAR_TASK, it discards the existing back stack so home becomes the only screen.
                setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }
        context.startActivity(intent)
    }

    @ReactMethod
    fun openMedicationLogDoseFromReminder(payload: ReadableMap) {
        val groupId = if (payload.hasKey("groupId")) payload.getString("groupId") else null
        // A missing, null or empty groupId aborts silently. scheduledDateTime is optional and is
        // added only when present, so a payload of {groupId: "g1"} yields params {groupId=g1}.
        if (groupId.isNullOrEmpty()) return

        val scheduledDateTime = if (payload.hasKey("scheduledDateTime")) {
            payload.getString("scheduledDateTime")
        } else null

        val context: Context = reactApplicationContext.currentActivity
            ?: com.garbenor.migraineapp.controller.MainApplication.getMainContext()
            ?: return

        val params = mutableMapOf<String, Any>("groupId" to groupId)
        if (scheduledDateTime != null) {
            params["scheduledDateTime"] = scheduledDateTime
        }

        OpenScreenCommand(context, MEDICATION_SCREEN, params).run(null)
    }
}
