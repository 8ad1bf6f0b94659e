package com.garbenor.migraineapp.view.util;

import android.content.Context;

/**
 * The ProgressDialogTask contract (doInBackground2, onSuccess, onError) under the name the record
 * screens use, which also name a progress type; no caller publishes progress.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends ProgressDialogTask<Params, Result> {

    public ProgressAsyncTask(Context context) {
        super(context);
    }
}
