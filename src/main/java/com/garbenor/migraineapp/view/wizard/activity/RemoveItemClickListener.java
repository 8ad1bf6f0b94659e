/*
 * Long-click handler installed on the adapter in EDIT mode. A removable item brings up a yes/no
 * dialog. Confirming it deselects the item if needed and starts a RemoveItemTask, which is told
 * whether the item had been selected.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import listeners.TreatmentLongClickListener;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;

import app.dialog.ActionDialogFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import resources.R;

import services.migraine.util.NamedPatientCustomizableNameUtil;

import toast.ToastUtils;

class RemoveItemClickListener implements TreatmentLongClickListener {

    final OptionsView optionsView;

    RemoveItemClickListener(OptionsView optionsView) {
        this.optionsView = optionsView;
    }

    /**
     * Always returns true, so the long click is consumed even outside EDIT mode or when no
     * activity is available.
     */
    @Override
    public boolean onItemLongClicked(int position) {
        if (optionsView.isInEditMode()) {
            NamedPatientCustomizableItem item = optionsView.getItemAdapter().getItemAt(position);
            // "None" items and special items cannot be removed, and they get a toast instead.
            if (!item.isNoneItem() && !item.isSpecialItem()) {
                String yes = optionsView.getStringWithArgs(R.string.remove_dialog_yes);
                String no = optionsView.getStringWithArgs(R.string.remove_dialog_no);
                // The deletion text is used as a format string, and the item's localised name is
                // put into it.
                String deletionMessage = String.format(optionsView.getDeletionText(),
                        NamedPatientCustomizableNameUtil.getLocaledNpcName(item.getItem()));

                // The dialog is shown on the application's last activity. Without one, the click
                // is consumed silently.
                FragmentActivity activity = (FragmentActivity) MainApplication.getLastActivity();
                if (activity == null) {
                    return true;
                }
                ActionDialogFragment.twoButtonsDialog(null, deletionMessage, yes, no,
                        dia -> {
                            // do nothing
                        }, it -> {
                            confirmRemove(item, it);
                        })
                        .show(activity.getSupportFragmentManager(), null);
            } else {
                ToastUtils.getToastInstance(optionsView.getContext(), R.string.item_not_removable, Toast.LENGTH_SHORT)
                .show();
            }
        }
        return true;
    }

    /**
     * Deselecting before the task runs reports the item through onDeleted right away. The flag
     * lets RemoveItemTask reselect the item if removal fails.
     */
    private void confirmRemove(NamedPatientCustomizableItem item, View view) {
        optionsView.sendAnalytics("%s-remove-item-dialog-click-ok");
        Activity activity = (Activity) optionsView.getContext();
        AtomicBoolean wasSelected = new AtomicBoolean(false);
        if (item.isSelected()) {
            wasSelected.set(true);
            optionsView.deselectItem(item);
        }
        String progressMessage = optionsView.getStringWithArgs(R.string.removing_item);
        ProgressDialogTask<Void, Void> task = new RemoveItemTask(RemoveItemClickListener.this, activity, false,
                -1, progressMessage, item, activity, wasSelected);
        task.executeOnExecutor(MigraineService.EXECUTOR);
    }

}
