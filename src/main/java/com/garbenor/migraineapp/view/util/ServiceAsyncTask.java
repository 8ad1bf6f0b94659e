package com.garbenor.migraineapp.view.util;

import android.content.Context;

import com.garbenor.migraineapp.util.ErrorHandler;

/**
 * A task that calls the migraine service off the main thread: the same contract as
 * ProgressDialogTask (doInBackground2, onSuccess, onError), under the name the service screens use.
 */
public abstract class ServiceAsyncTask<Params, Result> extends ProgressDialogTask<Params, Result> {

    private boolean handleAuthorizationErrors = true;

    public ServiceAsyncTask(Context context) {
        super(context);
    }

    /** False keeps an authorization error from sending the user to sign in again. */
    public void setHandleAuthorizationErrors(boolean handleAuthorizationErrors) {
        this.handleAuthorizationErrors = handleAuthorizationErrors;
    }

    @Override
    public void onError(Exception e) {
        ErrorHandler.handleError(getContext(), e, handleAuthorizationErrors);
    }
}
