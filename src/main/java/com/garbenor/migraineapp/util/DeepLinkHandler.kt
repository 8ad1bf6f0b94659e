package com.garbenor.migraineapp.util

import android.content.Context
import android.net.Uri
import com.garbenor.migraineapp.command.Command
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication

/**
 * Opens the app's own links (garbenor://migraineapp?...) by running the command the link names.
 * A link that names no command is ignored.
 */
class DeepLinkHandler private constructor() {

    fun handleDeepLink(context: Context?, uri: Uri) {
        val command = CommandFactory.instance.commandFromUri(context, uri) ?: return
        command.run(object : Command.CommandListener {
            override fun onExecute(command: Command) {}

            override fun onCompleted(command: Command) {}

            override fun onError(exception: Exception, command: Command) {
                MainApplication.logException(TAG, exception)
            }
        })
    }

    companion object {
        private val TAG = DeepLinkHandler::class.java.simpleName
        private val instance = DeepLinkHandler()

        @JvmStatic
        fun getInstance(): DeepLinkHandler = instance

        /** The handler the React Native navigation uses; the same one. */
        @JvmStatic
        fun getMainInstance(): DeepLinkHandler = instance
    }
}
