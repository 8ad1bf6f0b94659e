/*
 * Shows the MIR export on the current activity. When exportMir is false it is shown at once; when
 * true, the code polls until the main screen is in front. The listener is told of completion as
 * soon as the show is done or scheduled, not when the screen appears.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.os.Handler
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity

class ShowExportMirCommand(context: Context, private val exportMir: Boolean) : Command(context) {

    override fun doExecute(mListener: CommandListener?) {
        if (!exportMir) {
            ExportMirNavigator.showExportMir()
        } else {
            ExportMirNavigator.showExportMirAfterDelay(0)
        }
        mListener?.onCompleted(this)
    }

    override fun canExecute(): Boolean {
        return context != null
    }

    companion object ExportMirNavigator {

        private fun showExportMir() {
            // With no current activity, the request is dropped with no retry.
            val activity = MainApplication.getCurrentActivity()
            if (activity == null) {
                return
            }
            MigrainesExportHelper.showExportMIR(activity)
        }

        // Waits for the main screen to be in front, retrying up to 5 times
        private fun showExportMirAfterDelay(count: Int) {
            // The no-argument Handler binds to the calling thread's looper, so this must start on
            // a thread that has one, such as the main thread.
            val handler = Handler()
            handler.postDelayed({
                // Starting from count 0, the first check runs at 200 ms and each retry adds 400 ms
                // through two 200 ms posts. At count 5, about 2.2 s in, the export is shown on
                // whatever activity is then current.
                if (MainApplication.getCurrentActivity() is MainScreenActivity || count >= 5) {
                    showExportMir()
                } else {
                    handler.postDelayed({
                        this.showExportMirAfterDelay(count + 1)
                    }, 200)
                }

            }, 200)
        }
    }
}
