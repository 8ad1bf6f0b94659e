/*
 * Uncatches one pain trigger through the migraine service, then updates the caught triggers
 * screen. After success it shows a toast, removes the item from the adapter, switches to the empty
 * state once the adapter has no items, and sets the activity result to RESULT_FIRST_USER.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import resources.R;
import toast.ToastUtils;
import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

import services.migraine.migrainerel.PainTriggerRelation;

class UncatchTriggerTask extends ProgressDialogTask<Void, Void> {
  final CaughtTriggersActivity activity;
  final PainTriggerRelation relation;
  final PainTriggerItem item;

  UncatchTriggerTask(CaughtTriggersActivity activity, Context context, PainTriggerRelation relation, PainTriggerItem item) {
    super(context);
    this.activity = activity;
    this.relation = relation;
    this.item = item;
  }

  @Override
  protected Void doInBackground2(Void... params) {
    // The service call receives relation.getBaseNPC(), not the relation itself.
    MigraineServiceFactory.getMigraineService()
            .uncatchTrigger(relation.getBaseNPC());
    return null;
  }

  protected void showUncatchResult(Void result) {
    ToastUtils.getToastInstance(activity, R.string.triggerUncaughtMessage, Toast.LENGTH_SHORT).show();
    CaughtTriggersActivity.getAdapter(activity).removeItem(item);
    // The count is checked after the removal, so removing the last item leads to the empty state.
    CaughtTriggersActivity.getAdapter(activity).notifyDataSetChanged();
    if (CaughtTriggersActivity.getAdapter(activity).getItemCount() == 0) {
      CaughtTriggersActivity.showEmptyState(activity);
    }
    // Sets the result only after a successful uncatch.
    activity.setResult(Activity.RESULT_FIRST_USER);
  }

  @Override
  protected void onSuccess(Void result) {
    showUncatchResult(result);
  }
}
