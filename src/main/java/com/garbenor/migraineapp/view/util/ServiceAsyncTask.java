package com.garbenor.migraineapp.view.util;

import android.content.Context;

/**
 * A task that calls the migraine service off the main thread: the same contract as
 * ProgressDialogTask (doInBackground2, onSuccess, onError), under the name the service screens use.
 */
public abstract class ServiceAsyncTask<Params, Result> extends ProgressDialogTask<Params, Result> {

    public ServiceAsyncTask(Context context) {
        super(context);
    }
}
