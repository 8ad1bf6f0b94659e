/*
 * Keeps at most one progress dialog in a static field. showProgressDialog dismisses any showing
 * dialog and shows a new indeterminate, non-cancelable one. removeDialog dismisses and clears it.
 * Because the field is static, a dialog shown from one activity can be removed through any
 * context.
 */
package com.garbenor.migraineapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.dialog.ProgressDialog;

import kotlin.jvm.JvmStatic;

public final class ProgressDialogHelper {

    public static final ProgressDialogHelper INSTANCE = new ProgressDialogHelper();

    private static ProgressDialog progressDialog;

    private ProgressDialogHelper() {
    }

    @JvmStatic
    public static final void removeDialog(Context context) {
        Activity activity;

        // While an activity is finishing the stored dialog is dismissed if still showing (its
        // window is gone once the activity is destroyed) and cleared before returning.
        // Non-activity contexts skip this check.
        if ((context instanceof Activity) && ((activity = (Activity) context) != null)) {
            if (activity.isFinishing()) {
                Dialog finishingDialog = progressDialog;
                // The field is cleared before the dismiss check, so it is null even when no
                // dismiss happens.
                progressDialog = null;
                if (finishingDialog != null && finishingDialog.isShowing() && !activity.isDestroyed()) {
                    finishingDialog.dismiss();
                }
                return;
            }
        }
        // Ordinary path: any stored dialog is dismissed without checking isShowing, then the field
        // is cleared.
        Dialog dialog = progressDialog;
        if (dialog != null) {
            ((ProgressDialog)dialog).dismiss();
        }
        progressDialog = null;
    }

    @JvmStatic
    public static final void showProgressDialog(String message, Context context) {
        // Does nothing unless a message is given and the context is an Activity.
        if (message != null && context != null && context instanceof Activity) {
            Dialog previousDialog = progressDialog;
            // The previous dialog is dismissed before the field is overwritten, so it cannot stay
            // on screen after its reference is lost.
            if (previousDialog != null && previousDialog.isShowing()) {
                previousDialog.dismiss();
            }
            progressDialog = new ProgressDialog(context);
             ((ProgressDialog)progressDialog).setIndeterminate(true);
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            ProgressDialog currentDialog = progressDialog;
            if (currentDialog != null) {
                currentDialog.setMessage(message);
            }
            dialog = progressDialog;
            if (dialog != null)
                dialog.show();
        }
    }
}
