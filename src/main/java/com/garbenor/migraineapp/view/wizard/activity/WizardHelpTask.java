package com.garbenor.migraineapp.view.wizard.activity;

import android.os.AsyncTask;

/**
 * Does no background work; it only exists so onPostExecute shows the help on the main thread.
 */
class WizardHelpTask extends AsyncTask<Void, Void, Void> {
    WizardHelpTask(
        BaseWizardStepActivity activity) {
        this.activity = activity;
    }

    final BaseWizardStepActivity activity;

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    // shows the help once and stops it from showing automatically again
    @Override
    protected void onPostExecute(Void refreshStatus) {
        activity.showHelpText();
        activity.saveAutoShowDisabled();
    }
}
