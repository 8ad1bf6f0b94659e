/*
 * Runs commands named by deep-link URIs. handleUri filters the URI, lets CommandFactory build a
 * command from it, and executes the command while a callback shows and removes a progress dialog
 * around it. One lazily created instance is shared.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.net.Uri
import com.garbenor.migraineapp.command.Command
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication

class HLProtocolHandler private constructor() {

    companion object {
        private val TAG = HLProtocolHandler::class.java.simpleName

        val instance: HLProtocolHandler by lazy { HLProtocolHandler() }
    }



    /**
     * Only URIs with scheme "garbenor" and host "migraineapp" are handled, compared ignoring case.
     * Null URIs, other URIs and URIs with no matching command are silently ignored.
     */
    fun handleUri(context: Context?, uri: Uri?) {
        if (uri != null
            && "garbenor"
                .equals(uri.scheme, true)
            && "migraineapp"
                .equals(uri.host, true)
        ) {
            val command = CommandFactory.instance.createCommandFromUri(context, uri) ?: return
            // onExecute shows the dialog only when the command has a progress message, and
            // onCompleted removes it under the same condition. onError always removes the dialog
            // and logs the exception as a warning.
            command.execute(object : Command.Callback {
                override fun onCompleted(command: Command) {
                    if (command.progressMessage != null) {
                        DialogUtils.removeDialog(context)
                    }
                }

                override fun onError(e: Exception, command: Command) {
                    DialogUtils.removeDialog(context)
                    MainApplication.w(TAG, e)
                }

                override fun onExecute(command: Command) {
                    val `when` = command.progressMessage
                    if (`when` != null) {
                        DialogUtils.showProgressDialog(`when`, context)
                    }
                }
            })
        }
    }
}
