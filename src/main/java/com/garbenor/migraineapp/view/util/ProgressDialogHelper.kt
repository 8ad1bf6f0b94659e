/*
 * Wraps a ProgressDialog that is configured once at construction and then shown or dismissed on
 * demand. The one-argument constructor makes a non-cancelable, full dialog with the
 * progressMessage string.
 */
package com.garbenor.migraineapp.view.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.dialog.ProgressDialog
import res.R

class ProgressDialogHelper(
    private val context: Context,
    private val progressMessage: String,
    private val cancelable: Boolean,
    private val compact: Boolean,
) : DialogInterface.OnCancelListener {
    private var dialog: ProgressDialog? = null

    init {
        // Compact mode uses the compact style and omits the message; otherwise the message text is
        // set.
        if (compact) {
            dialog = ProgressDialog(context, R.style.compactProgressDialog)
        } else {
            dialog = ProgressDialog(context)
            dialog?.setMessage(progressMessage)
        }
        dialog?.setCancelable(cancelable)
        // Touches outside never cancel. When the dialog is cancelable, cancelling routes to
        // onCancel, which calls dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnCancelListener(this)
    }
    constructor(context: Context): this(
        context = context,
        progressMessage = context.getString(R.string.progressMessage),
        cancelable = false,
        compact = false,
    )


    fun dismiss() {
        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    fun show() {
        // The dialog shows only when the context is an Activity; any other context leaves it
        // hidden.
        if ((context as? Activity) != null) {
            dialog?.show()
        }
    }

    override fun onCancel(di: DialogInterface?) {
        dismiss()
    }
}
