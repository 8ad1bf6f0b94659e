/*
 * Base class for app actions. Callers use run, or execute, which is run with no listener. run
 * applies the shared login and argument checks before handing off to a subclass's doExecute.
 * Progress goes through CommandListener: onExecute comes first, then onError if the user must log
 * in or canExecute returns false. onCompleted is left for subclasses to report.
 */
package com.garbenor.migraineapp.command

import analytics.Analytics
import android.content.Context
import com.garbenor.service.migraine.MigraineServiceFactory
import services.common.LoginRequirement

abstract class Command(val context: Context) {
    private var title: String? = null

    fun execute() {
        this.run(null)
    }

    open fun run(mListener: CommandListener?) {
        mListener?.onExecute(this)
        // Any login requirement other than NONE stops the command here, before analytics or
        // doExecute run.
        if (MigraineServiceFactory.migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
            mListener?.onError(IllegalAccessException("User is not logged in."), this)
            return
        }
        // The analytics event name is the full class name of the concrete subclass.
        Analytics.sendEventToAnalytics(context, this::class.java.name)
        if (this.canExecute()) {
            this.doExecute(mListener)
        } else {
            mListener?.onError(
                IllegalArgumentException("Invoked command does not have the correct arguments: " + this.javaClass.simpleName),
                this
            )
        }
    }

    abstract fun canExecute(): Boolean

    protected abstract fun doExecute(mListener: CommandListener?)

    /**
     * Subclasses override this to supply a resource-based title; by default it returns the stored
     * title.
     */
    open fun getTitle(): String? {
        return getStoredTitle()
    }

    fun getStoredTitle(): String? {
        return title
    }

    interface CommandListener {
        fun onExecute(command: Command)

        fun onCompleted(command: Command)

        fun onError(exception: Exception, command: Command)
    }
}
