/*
 * Builds the progress dialog, if one was asked for, in onPreExecute. It then runs doInBackground2
 * on the worker thread and keeps any exception it throws. In onPostExecute it dismisses the dialog
 * before choosing between onSuccess and onError. The dialog flags are read in onPreExecute, so
 * setShowProgressDialog and setUseNewProgressDialogStyle only matter when called before the task
 * is executed.
 */
package com.garbenor.migraineapp.view.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.ProgressDialog;

import com.garbenor.migraineapp.util.ErrorHandler;

/**
 * A background task that runs doInBackground2 off the main thread and hands its result to
 * onSuccess, or the exception it threw to onError, on the main thread. While it runs it can show a
 * progress dialog over the activity that started it.
 */
public abstract class ProgressDialogTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final Context context;
    private boolean showProgressDialog;
    private boolean useNewProgressDialogStyle;
    private final int titleResId;
    private final String message;
    private ProgressDialog progressDialog;
    /**
     * Set on the worker thread by doInBackground and read in onPostExecute. It stays null when
     * doInBackground2 returns normally, so even a null result goes to onSuccess.
     */
    private Exception error;

    public ProgressDialogTask(Context context) {
        // Starts with no dialog, no title (-1, which onPreExecute skips) and no message.
        this(context, false, -1, null);
    }

    public ProgressDialogTask(Context context, boolean showProgressDialog, int titleResId, String message) {
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        this.titleResId = titleResId;
        this.message = message;
    }

    protected abstract Result doInBackground2(Params... params) throws Exception;

    protected void onSuccess(Result result) {
    }

    /**
     * Subclasses can override this to handle the failure themselves instead of reporting it
     * through ErrorHandler.
     */
    public void onError(Exception e) {
        ErrorHandler.handleError(context, e, null);
    }

    public Context getContext() {
        return context;
    }

    public boolean getShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    public boolean getUseNewProgressDialogStyle() {
        return useNewProgressDialogStyle;
    }

    public void setUseNewProgressDialogStyle(boolean useNewProgressDialogStyle) {
        this.useNewProgressDialogStyle = useNewProgressDialogStyle;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs an activity window; other contexts run the task without one.
        if (showProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            if (titleResId != -1) {
                progressDialog.setTitle(titleResId);
            }
            if (message != null) {
                progressDialog.setMessage(message);
            }
            if (useNewProgressDialogStyle) {
                // The new style shows through showDelayed with 500, while the old one calls show
                // at once.
                progressDialog.showDelayed(500);
            } else {
                progressDialog.show();
            }
        }
    }

    /**
     * This is final so subclasses put their work in doInBackground2. An Exception thrown there is
     * kept in error and the task returns null, so the failure reaches onError on the main thread.
     */
    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackground2(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // The dialog is dismissed before either callback runs, so whatever onSuccess or onError
        // opens is not left under a progress dialog.
        dismissProgressDialog();
        if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        // A cancelled task calls neither onSuccess nor onError; it only removes the dialog.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a later dismiss call finds nothing to close.
            progressDialog = null;
        }
    }
}
