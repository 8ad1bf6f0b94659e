/*
 * Opens a stored URL string with the given title and handler type through UrlLauncher, then
 * reports completion at once.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.net.Uri
import com.garbenor.migraineapp.notifications.UrlHandlerType
import com.garbenor.migraineapp.util.UrlLauncher

class UrlCommand(
    context: Context,
    private val uriString: String,
    private val title: String?,
    private val urlHandlerType: UrlHandlerType
) : Command(context) {

    companion object {
        private val TAG = UrlCommand::class.java.simpleName
    }

    /**
     * The string is parsed only when the command runs, and the listener is notified right after
     * the launch call returns.
     */
    override fun doExecute(listener: CommandListener?) {
        UrlLauncher.openUrl(context, Uri.parse(uriString), title, urlHandlerType)
        listener?.onCompleted(this@UrlCommand)
    }

    override fun canExecute(): Boolean {
        return uriString != null
    }
}
