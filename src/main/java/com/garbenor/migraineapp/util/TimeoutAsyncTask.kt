package com.garbenor.migraineapp.util

import android.os.AsyncTask
import android.os.Handler

/**
 * Defaults to a three-second timeout when none is given.
 */
abstract class TimeoutAsyncTask<Params, Progress, Result> @JvmOverloads constructor(private val timeoutMillis: Long = 3000) : AsyncTask<Params, Progress, Result>() {

    private var handler: Handler? = null
    private var timeoutRunnable: Runnable? = null

    override fun onPreExecute() {
        super.onPreExecute()
        // The handler is bound to the looper of the thread running onPreExecute.
        handler = Handler()
        // Cancels the task if it is still running when the timeout elapses
        timeoutRunnable = Runnable {
            // onTimeout is called before the status check, so it runs whenever this fires, unless
            // the task was already cancelled.
            if (isCancelled) return@Runnable
            onTimeout()
            if (status == Status.RUNNING) {
                cancel(true)
            }
        }
        handler?.postDelayed(timeoutRunnable!!, timeoutMillis)
    }

    override fun onPostExecute(o: Result?) {
        super.onPostExecute(o)
        // Removing the runnable keeps onTimeout from firing after a normal finish.
        handler!!.removeCallbacks(timeoutRunnable!!)
    }

    protected abstract fun onTimeout()
}
