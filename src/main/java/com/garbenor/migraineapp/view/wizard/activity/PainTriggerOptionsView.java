/*
 * Option list for pain triggers that adds a catch mode on top of OptionsView. Tapping the catch
 * item switches into that mode, which installs a long-click handler. A long press on an ordinary
 * trigger runs a LikelihoodTask, whose result opens a dialog with an animated likelihood bar and
 * guilty and not-guilty buttons. Either button records the catch status through the controller in
 * a background task; when that returns a trigger, the item is dropped from the list and the
 * listener is notified. The setters reject any controller, adapter or listener that is not of the
 * pain-trigger types the casts elsewhere rely on.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import analytics.Analytics;

import app.resources.R;

import toast.ToastUtils;

import app.ui2.NamedPatientCustomizableAdapter;
import app.ui2.ShadedPainTriggerAdapter;

import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.LetterIconFactory;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;

import services.migraine.CatchStatus;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.util.NamedPatientCustomizableNameUtil;

public class PainTriggerOptionsView<T extends PainTriggerRelation> extends OptionsView<PainTriggerRelation> {

    public PainTriggerOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void recordCatchStatus(NamedPatientCustomizableItem item, CatchStatus catchStatus) {
        // Runs on MigraineService.EXECUTOR. The controller cast holds because setController
        // accepts only a PainTriggerFactory. A null trigger leaves both the list and the listener
        // untouched.
        new ProgressDialogTask<Void, PainTrigger>(getContext()

        ) {

            @Override
            protected PainTrigger doInBackground2(Void[] params) {
                PainTriggerFactory factory = (PainTriggerFactory) getController();
                return factory.createPainTrigger((PainTriggerRelation) item.getItem(), catchStatus);
            }

            @Override
            protected void onSuccess(PainTrigger painTrigger) {
                if (painTrigger != null) {
                    getItemAdapter().removeItem(item);
                    getItemAdapter().notifyDataSetChanged();
                    ((PainTriggerListener) getListener()).onPainTriggerSelected(painTrigger);
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[]{});
    }

    private void clearCatchMode() {
        // Removing the long-click listener stops long presses from starting likelihood lookups;
        // catch items still marked as selected are then cleared.
        getItemAdapter().setItemLongClickListener(null);
        deselectCatchItems();
    }

    private void enterCatchMode() {
        getItemAdapter().setItemLongClickListener((position)

                ->

        {
            return onItemLongClick(position);
        });
    }

    private boolean onItemLongClick(int position) {
        PainTriggerItem item = (PainTriggerItem) getItemAdapter().getItemAt(position);
        // None and special items get no lookup, but the press is consumed in every case by
        // returning true.
        if (!item.isNoneItem() && !item.isSpecialItem()) {
            new LikelihoodTask(this, getContext(), item).executeOnExecutor(MigraineService.EXECUTOR, new Void[]{});
        }
        return true;
    }

    // package so it can be called by the task below
    void showTriggerLikelihood(NamedPatientCustomizableItem item, double likelihood) {
        showLikelihoodDialog(item, likelihood);
    }

    private void onGuiltyClicked(NamedPatientCustomizableItem item, Dialog dialog, View view) {
        Analytics.sendEventToAnalytics(MainApplication.getContext(), "daily-tracker-catch-item-guilty");
        recordCatchStatus(item, CatchStatus.GUILTY);
        dialog.dismiss();
    }

    private void onNotGuiltyClicked(NamedPatientCustomizableItem item, Dialog dialog, View view) {
        Analytics.sendEventToAnalytics(MainApplication.getContext(), "daily-tracker-catch-item-not-guilty");
        recordCatchStatus(item, CatchStatus.NOT_GUILTY);
        dialog.dismiss();
    }

    private void showLikelihoodDialog(NamedPatientCustomizableItem item, double likelihood) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_likelihood_background);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        ImageView trigger = dialog.findViewById(R.id.likelihood_trigger_image);
        ImageButton yes = dialog.findViewById(R.id.likelihood_guilty_button);
        ImageButton no = dialog.findViewById(R.id.likelihood_not_guilty_button);
        TextView title = dialog.findViewById(R.id.likelihood_title);
        TextView description = dialog.findViewById(R.id.likelihood_description);
        ProgressBar probability = dialog.findViewById(R.id.likelihood_progress);

        // A positive image id sets that resource on the picture and on both buttons; otherwise
        // each of them gets a letter icon built from the trigger's name.
        if (item.getImageId() > 0) {
            trigger.setImageResource(item.getImageId());

            yes.setImageResource(item.getImageId());
            no.setImageResource(item.getImageId());
        } else {
            trigger.setImageDrawable(LetterIconFactory.getLetterIcon(getContext(), ((PainTriggerRelation) item.getItem()).getName(), true, false));

            yes.setImageDrawable(LetterIconFactory.getLetterIcon(getContext(), ((PainTriggerRelation) item.getItem()).getName(), true, false));
            no.setImageDrawable(LetterIconFactory.getLetterIcon(getContext(), ((PainTriggerRelation) item.getItem()).getName(), true, false));

        }

        title.setText(NamedPatientCustomizableNameUtil.getLocaledNpcName(item.getItem()));

        // The description format takes two arguments, each itself a format string filled with its
        // own text, and the combined result is rendered as HTML.
        String prompt = getContext().getString(R.string.likelihood_description_format);
        String statistics = String.format(getContext().getString(R.string.likelihood_statistics_format),
                getContext().getString(R.string.likelihood_statistics));
        String recomendations = String.format(getContext().getString(R.string.likelihood_recommendation_format),
                getContext().getString(R.string.likelihood_recommendation));
        description.setText(Html.fromHtml(String.format(prompt, statistics, recomendations)));

        // For a negative value, the result texts and the bar colour switch to their no-data
        // resources and no animation runs.
        if (likelihood < 0) {
            // No likelihood data available
            TextView desc = dialog.findViewById(R.id.likelihood_result);
            TextView subdesc = dialog.findViewById(R.id.likelihood_result_detail);
            desc.setText(getResources().getString(R.string.likelihood_no_data));
            subdesc.setText(getResources().getString(R.string.likelihood_no_data_detail));
            probability.setBackgroundColor(getResources().getColor(R.color.likelihood_no_data));
        } else {
            // The bar animates to likelihood times ten, truncated, over one second after a 200 ms
            // delay; for example, 7.25 becomes 72.
            ObjectAnimator animation = ObjectAnimator.ofInt(probability, "progress", (int) (likelihood * 10));
            animation.setDuration(1000);
            animation.setStartDelay(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }

        // Both buttons record their status and then dismiss the dialog; the close view, the back
        // key and outside touches cancel it without recording anything.
        yes.setOnClickListener((view) -> onGuiltyClicked(item, dialog, view));
        no.setOnClickListener((view) -> onNotGuiltyClicked(item, dialog, view));

        View close = dialog.findViewById(R.id.likelihood_close);
        close.setOnClickListener((view) -> dialog.cancel());

        dialog.show();
    }

    private void deselectCatchItems() {
        // Only catch items that are selected are changed, and the whole list is then redrawn once.
        for (int i = 0; i < getItemAdapter().getItemCount(); i++) {
            PainTriggerItem item = (PainTriggerItem) getItemAdapter().getItemAt(i);
            if (item.isCatchItem() && item.isSelected()) {
                item.setSelected(false);
            }
        }
        getItemAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(NamedPatientCustomizableItem item) {
        PainTriggerItem triggerItem = (PainTriggerItem) item;
        // The trigger's key name is matched against a comma-separated resource list, and the first
        // match logs one Braze event named trigger_<key>_selected.
        String[] interestingValues = getContext().getString(R.string.trigger_braze_events).split(",");
        for (String trigger : interestingValues) {
            if (trigger.equals(triggerItem.getItem().getKeyName())) {
                Analytics.logEventWithProperties("trigger_" + trigger + "_selected", null, AnalyticsTrackingType.BRAZE);
                break;
            }
        }
        // A catch item switches to catch mode, marks itself selected only if that mode is now
        // active, and returns without the base click handling. Arrange and remove items show a
        // toast with the mode title only when that mode is off, then continue to the base handler.
        if (triggerItem.isCatchItem()) {
            Analytics.sendEventToAnalytics(MainApplication.getContext(), "daily-tracker-click-catch-item");
            setMode(OptionsViewMode.CATCH);
            item.setSelected(isCatchMode());
            getItemAdapter().notifyDataSetChanged();
            return;
        } else if (triggerItem.isArrangeItem() && !isArrangeMode()) {
            ToastUtils.getToastInstance(getContext(), getModeTitleResId(OptionsViewMode.ARRANGE), Toast.LENGTH_LONG).show();
        } else if (triggerItem.isRemoveItem() && !isInEditMode()) {
            ToastUtils.getToastInstance(getContext(), getModeTitleResId(OptionsViewMode.EDIT), Toast.LENGTH_LONG).show();
        }
        super.onItemClick(item);
    }

    @Override
    protected void resetState() {
        // Catch state is cleared before the base reset runs.
        clearCatchMode();
        super.resetState();
    }

    public boolean isCatchMode() {
        return getMode() == OptionsViewMode.CATCH;
    }

    @Override
    public String getDeletionText() {
        return getContext()

                .getResources().getString(R.string.trigger_deletion);
    }

    @Override
    public boolean setMode(OptionsViewMode mode) {
        // Returns true only when the base call returns false for CATCH, which is also the only
        // case that installs the long-click handler; every other outcome returns false.
        if (!super.setMode(mode) && mode
                == OptionsViewMode.CATCH) {
            enterCatchMode();
            return true;
        }
        return false;
    }

    @Override
    protected int getModeTitleResId(OptionsViewMode mode) {
        // CATCH has its own title; every other mode uses the base title.
        if (mode == OptionsViewMode.CATCH)

        {
            return R.string.catch_mode_title;
        }
        return super.getModeTitleResId(mode);
    }

    @Override
    public void setController(PatientCustomizableRepository controller) {
        // Each of these setters throws IllegalArgumentException for a value of the wrong type,
        // because recordCatchStatus casts the controller and the listener to the pain-trigger
        // types.
        if (!(controller instanceof PainTriggerFactory)) {
            throw new IllegalArgumentException();
        }
        super.setController(controller);
    }

    @Override
    public void setItemAdapter(NamedPatientCustomizableAdapter itemAdapter) {
        if (!(itemAdapter instanceof ShadedPainTriggerAdapter)) {
            throw new IllegalArgumentException();
        }
        super.setItemAdapter(itemAdapter);
    }

    @Override
    public void setListener(PatientCustomizableListener listener) {
        if (!(listener instanceof PainTriggerListener)) {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }
}
