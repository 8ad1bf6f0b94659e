/*
 * Background task that passes a confirmed item to the controller's save. On success it takes the
 * item out of the adapter, notifies the listener and shows a toast. On failure it reselects the
 * item and reports the error, but only if the item was selected before.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;

import java.util.concurrent.atomic.AtomicBoolean;

import resources.R;

import toast.ToastUtils;

class RemoveItemTask extends ProgressDialogTask<Void, Void> {

    final RemoveItemClickListener   clickListener;
    final NamedPatientCustomizableItem  item;
    final Activity   activity;
    final AtomicBoolean wasSelected;

    /**
     * RemoveItemClickListener passes false and -1 here, so no progress dialog or title is used.
     */
    RemoveItemTask(RemoveItemClickListener clickListener, Context context, boolean showProgressDialog, int dialogTitle,
            String message, NamedPatientCustomizableItem item, Activity activity,
            AtomicBoolean wasSelected) {
        super(context, showProgressDialog, dialogTitle, message);
        this.clickListener = clickListener;
        this.item = item;
        this.activity = activity;
        this.wasSelected = wasSelected;
    }

    @Override
    protected Void doInBackground2(Void... param) {
        clickListener.optionsView.getController().save(item.getItem());
        return null;
    }

    /**
     * The item is removed from the adapter before the refresh so the grid redraws without it. The
     * listener is told through onSelected.
     */
    protected void onItemRemoved(Void v) {
        clickListener.optionsView.getItemAdapter().removeItem(item);
        clickListener.optionsView.getListener().onSelected(item.getItem());
        clickListener.optionsView.getItemAdapter().notifyDataSetChanged();
        ToastUtils.getToastInstance(activity,
                clickListener.optionsView.getStringWithArgs(R.string.item_removed),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        if (wasSelected.get()) {
            clickListener.optionsView.restoreItem(item);
            clickListener.optionsView.getListener().onSaveError(e, item.getItem());
        }
    }

    @Override
    protected void onSuccess(Void result) {
        onItemRemoved(result);
    }

}
