/*
 * Runs a list of child commands in order, starting each one only when the previous one reports
 * onCompleted. After the last child, it reports onCompleted for itself. A child error is forwarded
 * as an error of the composite, and no further children run.
 */
package com.garbenor.migraineapp.command

import android.content.Context

abstract class CompositeCommand(context: Context) : Command(context) {
    var commands: ArrayList<Command>? = null

    /**
     * Skips Command.run's login check and analytics, which each child performs itself. A null or
     * empty list completes at once instead of reporting an error.
     */
    override fun run(mListener: CommandListener?) {
        mListener?.onExecute(this)
        if (this.canExecute()) {
            this.doExecute(mListener)
        } else {
            mListener?.onCompleted(this)
        }
    }

    override fun doExecute(mListener: CommandListener?) {
        // Within run, this is reached only after canExecute has confirmed the list is non-empty.
        runNext(commands!!.get(0), mListener)
    }

    private fun runNext(command: Command, mListener: CommandListener?) {
        command.run(object : CommandListener {
            override fun onExecute(command: Command) {}
            override fun onCompleted(command: Command) {
                // The next child is found from the position of the finished one. For [A, B], A
                // completing gives index 0, so B runs; B completing gives index 1, so the chain
                // ends.
                val index = commands!!.indexOf(command)
                val next = index + 1
                if (commands!!.size > next) {
                    this@CompositeCommand.runNext(commands!!.get(next), mListener)
                } else {
                    mListener?.onCompleted(this@CompositeCommand)
                }
            }

            override fun onError(exception: Exception, command: Command) {
                mListener?.onError(exception, this@CompositeCommand)
            }

        })
    }

    override fun canExecute(): Boolean {
        return commands?.isNotEmpty() ?: false
    }
}
