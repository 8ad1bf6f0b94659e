/*
 * Looks up, through the migraine service, the likelihood score of one pain trigger by its item
 * name as a ProgressDialogTask, then passes the Double result to the owning PainTriggerOptionsView
 * for display.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;

import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

class LikelihoodTask extends ProgressDialogTask<Void, Double> {
    final PainTriggerOptionsView optionsView;
    final PainTriggerItem item;

    LikelihoodTask(PainTriggerOptionsView optionsView, Context context, PainTriggerItem item) {
        super(context);
        this.optionsView = optionsView;
        this.item = item;
    }

    @Override
    protected Double doInBackground2(Void[] params) {
        return MigraineServiceFactory.getMigraineService().getTriggerLikelihood(
                item.getItem().getName());
    }

    @Override
    protected void onSuccess(Double likelihood) {
        optionsView.showTriggerLikelihood(item, likelihood);
    }
}
