/*
 * Shows short toasts from a context, from a fragment, or from Java through static calls. Every
 * variant ends in one of the two Context versions, which build the toast through ToastUtils.
 */
package com.garbenor.migraineapp.util.extensions

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import toast.ToastUtils

/** Shows [message] in a short toast. */
fun Context.showToast(message: CharSequence?) {
    ToastUtils.getToastInstance(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The string resource id is passed on to ToastUtils unresolved.
 */
fun Context.showToast(@StringRes messageId: Int) {
    ToastUtils.getToastInstance(this, messageId, Toast.LENGTH_SHORT).show()
}

/** A fragment no longer attached to a context shows nothing. */
fun Fragment.showToast(message: CharSequence?) {
    context?.showToast(message)
}

fun Fragment.showToast(@StringRes messageId: Int) {
    context?.showToast(messageId)
}

@JvmName("showToastIn")
fun showToast(context: Context, message: CharSequence?) = context.showToast(message)

@JvmName("showToastIn")
fun showToast(context: Context, @StringRes messageId: Int) = context.showToast(messageId)
