/*
 * Shows the export mail dialog on the current activity, either at once or after polling until the
 * main screen is in front. canExecute requires both a context and a screen name.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.os.Handler
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity

/**
 * Shows the export mail dialog, either at once or, if delayed, once the main screen is in front
 * (or after five retries).
 */
class ExportReportsCommand(context: Context, private val screenName: String?, private val delayed: Boolean) : Command(context) {
    public override fun doExecute(listener: CommandListener?) {
        if(!delayed) {
            showExportMail()
        }
        else {
            redirectToDialog(0);
        }

        // The listener is told of completion right away, before the delayed path has shown
        // anything.
        listener?.onCompleted(this)
    }

    companion object {
        private fun showExportMail() {
            var activity = MainApplication.getCurrentActivity()
            if (activity != null) {
                MigrainesExportHelper.showExportMail(activity)
            }
        }

        /**
         * Handler() binds to the calling thread's Looper. Attempt 0 is checked after 200 ms. Each
         * retry waits 200 ms and then its own 200 ms, so attempt n is checked at 200 + 400n ms,
         * and attempt 5, at 2200 ms, shows the mail whatever activity is current.
         */
        private fun redirectToDialog(attempt: Int) {
            val h = Handler()
            h.postDelayed({
                              var activity = MainApplication.getCurrentActivity()
                              if(activity is MainScreenActivity || attempt >= 5) {
                                  showExportMail()
                              }
                              else {
                                  h.postDelayed({ redirectToDialog(attempt + 1) }, 200)

                              }
                          }, 200)

        }
    }

    public override fun canExecute(): Boolean {
        return context != null && screenName != null
    }
}
