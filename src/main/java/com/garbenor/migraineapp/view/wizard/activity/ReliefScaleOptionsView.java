/*
 * Lets the user rate one option, a medication intake or a pain relief action, on a four-level
 * relief scale shown in a full-screen dialog. A list click in NONE mode opens the dialog through
 * showReliefScaleOverlay. That method picks an icon, highlights the current level and wires one
 * click listener to every level column, level button and the option frame. Level clicks pass
 * through onReliefOptionClicked to selectReliefScale, which writes the new scale onto the wrapped
 * item in place and keeps the buttons, header alphas and list selection in step. Choosing the
 * level already set toggles it back to UNSURE. When the dialog closes, the scale captured at open
 * is compared with the current one, and the adapter row is refreshed only if they differ.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import res.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.util.LetterIconFactory;
import com.garbenor.migraineapp.util.MedicationFormHelper;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableCategory;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.ScaledNamedPatientCustomizable;

import java.util.Locale;

import services.common.MedicationForm;
import services.migraine.MedicationIntake;
import services.migraine.NamedPatientCustomizable;
import services.migraine.ReliefScale;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.util.NamedPatientCustomizableNameUtil;

/**
 * Items are ScaledNamedPatientCustomizable wrappers that pair a customizable with a ReliefScale.
 * Every helper below casts item.getItem() to that type, so the adapter must only hold such
 * wrappers.
 */
public class ReliefScaleOptionsView<T extends NamedPatientCustomizable<T>>
        extends OptionsView<ScaledNamedPatientCustomizable<T>> {

    /**
     * Constructor used for layout inflation; the view keeps no state of its own beyond what
     * OptionsView holds.
     */
    public ReliefScaleOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static entry point that forwards unchanged to the private onReliefOptionClicked, so code
     * holding an instance and the dialog views can reach it. The arguments are passed straight
     * through in the same order.
     */
    public static void handleOptionClick(
            ReliefScaleOptionsView instance,
            TextView unhelpfulLabel,
            TextView somewhatHelpfulLabel,
            TextView helpfulLabel,
            TextView unknownLabel,
            NamedPatientCustomizableItem optionsViewItem,
            FrameLayout itemLayout,
            Button helpfulButton,
            Button somewhatHelpfulButton,
            Button unhelpfulButton,
            Button unknownButton,
            TextView optionText,
            Dialog dialog,
            View v) {
        instance.onReliefOptionClicked(
                unhelpfulLabel,
                somewhatHelpfulLabel,
                helpfulLabel,
                unknownLabel,
                optionsViewItem,
                itemLayout,
                helpfulButton,
                somewhatHelpfulButton,
                unhelpfulButton,
                unknownButton,
                optionText,
                dialog,
                v);
    }

    /**
     * Resolves a drawable name from the item's kind and returns its resource id, or 0 when no name
     * applies. For example, a relief key "Cold Compress" becomes "big_relief_cold_compress".
     */
    private int getIconResourceId(@NonNull NamedPatientCustomizableItem item) {
        final String drawableName;
        NamedPatientCustomizable npc = ((ScaledNamedPatientCustomizable) item.getItem()).getItem();
        if (npc instanceof MedicationIntake) {
            MedicationIntake medicationIntake = (MedicationIntake) npc;
            // A medication with no form falls back to the oral-form drawable.
            if (medicationIntake.getForm() == null) {
                drawableName = "big_medication_form_oral";
            } else if (medicationIntake.getForm() != MedicationForm.OTHER) {
                drawableName =
                        "big_"
                                + MedicationFormHelper.getMedicationFromResourceName(
                                        medicationIntake.getForm());
            } else {
                // OTHER has no matching drawable, so this yields 0 and the caller draws a letter
                // icon instead.
                drawableName = null;
            }
        } else if (npc instanceof PainReliefActionRelation) {
            // The key comes from the base customizable behind the relation, not from the relation
            // itself.
            String resourceKey =
                    ((PainReliefActionRelation) npc).getBaseNPC().getKeyName();
            if (resourceKey != null) {
                // Lower-casing with the ENGLISH locale keeps the result independent of the device
                // locale. Every character outside a-z, 0-9, underscore and dot becomes an
                // underscore, so "Ice-Pack" gives "big_relief_ice_pack".
                drawableName =
                        "big_relief_"
                                + resourceKey
                                        .toLowerCase(Locale.ENGLISH)
                                        .replaceAll("[^a-z0-9_.]", "_");
            } else if (npc.getCategory() != null) {
                // With no key, the category's own resource name is used instead.
                drawableName =
                        NamedPatientCustomizableCategory.getValueOf(npc.getCategory())
                                .getResourceName(getContext());
            } else {
                drawableName = null;
            }
        } else {
            drawableName = null;
        }

        // getIdentifier also returns 0 when the name has no matching drawable, so callers treat 0
        // as "no icon" in both cases.
        if (drawableName != null) {
            return getContext()
                    .getResources()
                    .getIdentifier(
                            drawableName, "drawable", getContext().getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Title text for the dialog: a medication shows its full description in the device's default
     * locale, and any other item shows its localized name.
     */
    private String getItemDescription(@NonNull NamedPatientCustomizableItem item) {
        NamedPatientCustomizable npc = ((ScaledNamedPatientCustomizable) item.getItem()).getItem();
        if (npc instanceof MedicationIntake) {
            MedicationIntake medicationIntake = (MedicationIntake) npc;
            return medicationIntake.getFullDescription(Locale.getDefault());
        } else {
            return NamedPatientCustomizableNameUtil.getLocaledNpcName(npc);
        }
    }

    /**
     * Maps the item's current scale to its localized caption; any enum value not listed gives an
     * empty string.
     */
    private String getReliefScaleLabel(@NonNull NamedPatientCustomizableItem item) {
        ReliefScale reliefScale = ((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale();
        Context c = getContext();
        switch (reliefScale) {
            case HELPFUL:
                return c.getString(R.string.wizard_ui_item_relief_level_extra_helpful_label);
            case SOMEWHAT_HELPFUL:
                return c.getString(R.string.wizard_ui_item_relief_level_somewhat_helpful_label);
            case UNHELPFUL:
                return c.getString(R.string.wizard_ui_item_relief_level_unhelpful_label);
            case UNSURE:
                return c.getString(R.string.wizard_ui_item_relief_level_unsure_label);
            default:
                return "";
        }
    }

    /**
     * Dispatches on the clicked view's id. Each level has both a column layout and a button id, so
     * tapping either one picks that level. The picked level's header goes to full alpha and the
     * other three drop to 0.6 before the scale is applied.
     */
    private void onReliefOptionClicked(
            TextView unhelpfulLabel,
            TextView somewhatHelpfulLabel,
            TextView helpfulLabel,
            TextView unknownLabel,
            NamedPatientCustomizableItem itemToBeUpdated,
            FrameLayout frameLayout,
            Button helpfulButton,
            Button somewhatHelpfulButton,
            Button unhelpfulButton,
            Button unknownButton,
            TextView descriptionLabel,
            Dialog dialog,
            View v) {
        switch (v.getId()) {
            case R.id.dialogUnhelpfulColumnLayout:
            case R.id.unhelpfulButton:
                unhelpfulLabel.setAlpha(1f);
                somewhatHelpfulLabel.setAlpha(0.6f);
                helpfulLabel.setAlpha(0.6f);
                unknownLabel.setAlpha(0.6f);

                // selectReliefScale may turn this pick into a reset to UNSURE, which the check
                // after the switch handles.
                selectReliefScale(
                        ReliefScale.UNHELPFUL,
                        itemToBeUpdated,
                        frameLayout,
                        helpfulButton,
                        somewhatHelpfulButton,
                        unhelpfulButton,
                        unknownButton,
                        descriptionLabel);
                break;
            case R.id.somewhatColumnLayout:
            case R.id.somewhatHelpfulButton:
                unhelpfulLabel.setAlpha(0.6f);
                somewhatHelpfulLabel.setAlpha(1f);
                helpfulLabel.setAlpha(0.6f);
                unknownLabel.setAlpha(0.6f);
                selectReliefScale(
                        ReliefScale.SOMEWHAT_HELPFUL,
                        itemToBeUpdated,
                        frameLayout,
                        helpfulButton,
                        somewhatHelpfulButton,
                        unhelpfulButton,
                        unknownButton,
                        descriptionLabel);
                break;
            case R.id.helpfulColumnLayout:
            case R.id.helpfulButton:
                unhelpfulLabel.setAlpha(0.6f);
                somewhatHelpfulLabel.setAlpha(0.6f);
                helpfulLabel.setAlpha(1f);
                unknownLabel.setAlpha(0.6f);
                selectReliefScale(
                        ReliefScale.HELPFUL,
                        itemToBeUpdated,
                        frameLayout,
                        helpfulButton,
                        somewhatHelpfulButton,
                        unhelpfulButton,
                        unknownButton,
                        descriptionLabel);
                break;
            case R.id.dialogUnknownColumnLayout:
            case R.id.unknownButton:
                unhelpfulLabel.setAlpha(0.6f);
                somewhatHelpfulLabel.setAlpha(0.6f);
                helpfulLabel.setAlpha(0.6f);
                unknownLabel.setAlpha(1f);
                selectReliefScale(
                        ReliefScale.UNSURE,
                        itemToBeUpdated,
                        frameLayout,
                        helpfulButton,
                        somewhatHelpfulButton,
                        unhelpfulButton,
                        unknownButton,
                        descriptionLabel);
                break;
            // Tapping the option frame closes the dialog, which in turn runs the dismiss listener
            // set in showReliefScaleOverlay.
            case R.id.optionButtonsLayout:
                dialog.dismiss();
                break;
            // Other ids change nothing here, but the UNSURE check below still runs.
            default:
                break;
        }
        // Choosing the level that is already set resets the scale to UNSURE, so the headers follow it.
        if (ReliefScale.UNSURE.equals(((ScaledNamedPatientCustomizable) itemToBeUpdated.getItem()).getReliefScale())) {
            // Example: with HELPFUL already set, tapping helpfulButton first lights helpfulLabel,
            // selectReliefScale then resets the scale to UNSURE, and these lines move the
            // highlight to unknownLabel.
            unhelpfulLabel.setAlpha(0.6f);
            somewhatHelpfulLabel.setAlpha(0.6f);
            helpfulLabel.setAlpha(0.6f);
            unknownLabel.setAlpha(1f);
        }
    }

    /**
     * Runs when the overlay closes and rebinds the item's list row only if the scale actually
     * changed. The row is found by matching the adapter's stable item id.
     */
    private void refreshItemOnDismiss(
            NamedPatientCustomizableItem item,
            ReliefScale originalReliefScale,
            DialogInterface dialogInterface) {
        // Compared with the value captured when the dialog opened. A round trip such as HELPFUL to
        // UNSURE and back to HELPFUL counts as no change, so nothing is refreshed.
        if (((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale().equals(originalReliefScale)) return;
        NamedPatientCustomizable npc = ((ScaledNamedPatientCustomizable) item.getItem()).getItem();
        long itemId = getItemAdapter().getItemIdFor(npc);

        // If no adapter id matches, this stays 0 and row 0 is the one notified.
        int itemPosition = 0;
        for (int i = 0; i < getItemAdapter().getItemCount(); i++) {
            if (itemId == getItemAdapter().getItemId(i)) {
                itemPosition = i;
                break;
            }
        }
        getItemAdapter().notifyItemChanged(itemPosition);
    }

    /**
     * Builds and shows the full-screen rating dialog for one item. The order is show, then size
     * the window, then set the content, then look up the views. Loads the icon, highlights the
     * current level, attaches one shared listener and sets a dismiss hook that refreshes the list
     * row.
     */
    private void showReliefScaleOverlay(final NamedPatientCustomizableItem item) {
        // Captured before any click can change the item, so refreshItemOnDismiss can tell whether
        // the dialog produced a net change.
        final ReliefScale originalReliefScale = ((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale();
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.dialogBackground)));
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Starting from a copy of the window's current attributes means only width and height are
        // overridden to fill the screen.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        // All findViewById lookups below depend on this layout, so they must come after this call.
        dialog.setContentView(R.layout.wizard_ui_options_relief_level);
        View closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        final FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.optionButtonsLayout);
        ImageView largeIcon = (ImageView) dialog.findViewById(R.id.optionIcon);
        TextView optionName = (TextView) dialog.findViewById(R.id.optionText);
        TextView description = (TextView) dialog.findViewById(R.id.optionDescription);
        Button unhelpfulButton = (Button) dialog.findViewById(R.id.unhelpfulButton);
        Button somewhatHelpfulButton = (Button) dialog.findViewById(R.id.somewhatHelpfulButton);
        Button helpfulButton = (Button) dialog.findViewById(R.id.helpfulButton);
        Button unknownButton = (Button) dialog.findViewById(R.id.unknownButton);

        final LinearLayout helpfulColumnLayout =
                (LinearLayout) dialog.findViewById(R.id.helpfulColumnLayout);
        final LinearLayout unhelpfulColumnLayout =
                (LinearLayout) dialog.findViewById(R.id.dialogUnhelpfulColumnLayout);
        final LinearLayout somewhatHelpfulColumnLayout =
                (LinearLayout) dialog.findViewById(R.id.somewhatColumnLayout);
        final LinearLayout unknownColumnLayout =
                (LinearLayout) dialog.findViewById(R.id.dialogUnknownColumnLayout);
        final TextView helpfulLabel =
                (TextView) dialog.findViewById(R.id.dialogHelpfulHeaderLabel);
        final TextView somewhatHelpfulLabel =
                (TextView) dialog.findViewById(R.id.dialogSomewhatHelpfulHeaderLabel);
        final TextView unhelpfulLabel =
                (TextView) dialog.findViewById(R.id.dialogUnhelpfulHeaderLabel);
        final TextView unknownLabel =
                (TextView) dialog.findViewById(R.id.dialogUnknownHeaderLabel);

        // All four headers start dimmed at 0.6; the current level is lit further down once the
        // item's scale is read.
        helpfulLabel.setTypeface(LatoFont.REGULAR.getTypeFace());
        helpfulLabel.setAlpha(0.6f);
        somewhatHelpfulLabel.setTypeface(LatoFont.REGULAR.getTypeFace());
        somewhatHelpfulLabel.setAlpha(0.6f);
        unhelpfulLabel.setTypeface(LatoFont.REGULAR.getTypeFace());
        unhelpfulLabel.setAlpha(0.6f);
        unknownLabel.setTypeface(LatoFont.REGULAR.getTypeFace());
        unknownLabel.setAlpha(0.6f);

        // Each column reads out its header text for accessibility, because the column itself is
        // the tap target.
        helpfulColumnLayout.setContentDescription(helpfulLabel.getText());
        somewhatHelpfulColumnLayout.setContentDescription(somewhatHelpfulLabel.getText());
        unhelpfulColumnLayout.setContentDescription(unhelpfulLabel.getText());
        unknownColumnLayout.setContentDescription(unknownLabel.getText());

        // Icon precedence: the item's icon URL, then a category string that is a valid URL, then a
        // bundled drawable, then a generated letter icon.
        String imageUrl = ((ScaledNamedPatientCustomizable) item.getItem()).getItem().getIconUrl();
        String originalCategory = ((ScaledNamedPatientCustomizable) item.getItem()).getItem().getCategory();

        if (imageUrl != null) {
            // Remote images are requested at 64dp converted to pixels for this screen.
            Glide.with(getContext())
                    .load(imageUrl)
                    .override(UiUtils.dpToPx(getContext(), 64))
                    .into(
                            largeIcon);
        } else if (originalCategory != null && URLUtil.isValidUrl(originalCategory)) {
            Glide.with(getContext())
                    .load(originalCategory)
                    .override(UiUtils.dpToPx(getContext(), 64))
                    .into(
                            largeIcon);
        } else {
            // A result of 0 means no drawable was resolved, including the medication OTHER form or
            // an unknown name.
            int iconResource = getIconResourceId(item);
            if (iconResource > 0) {
                largeIcon.setImageResource(iconResource);
            } else {
                // The letter icon is built from the wrapper's name at size 100 on light gray.
                largeIcon.setImageDrawable(
                        LetterIconFactory.getLetterIcon(
                                ((ScaledNamedPatientCustomizable) item.getItem()).getName(),
                                100,
                                Color.LTGRAY,
                                false
                        )
                );
            }
        }

        // The frame's selected state mirrors the item's selection in the list; selectReliefScale
        // keeps both in step afterwards.
        frameLayout.setSelected(item.isSelected());

        optionName.setText(getItemDescription(item));
        optionName.setTypeface(LatoFont.REGULAR.getTypeFace());
        description.setText(getReliefScaleLabel(item));
        description.setTypeface(LatoFont.REGULAR.getTypeFace());

        // One listener instance holds every view that onReliefOptionClicked needs, and it is
        // attached below to all four columns, all four buttons and the frame.
        ReliefScaleClickListener reliefScaleClickListener = new ReliefScaleClickListener(
                this,
                unhelpfulLabel,
                somewhatHelpfulLabel,
                helpfulLabel,
                unknownLabel,
                item,
                frameLayout,
                helpfulButton,
                somewhatHelpfulButton,
                unhelpfulButton,
                unknownButton,
                description,
                dialog);

        unknownColumnLayout.setOnClickListener(reliefScaleClickListener);
        unhelpfulColumnLayout.setOnClickListener(reliefScaleClickListener);
        somewhatHelpfulColumnLayout.setOnClickListener(reliefScaleClickListener);
        helpfulColumnLayout.setOnClickListener(reliefScaleClickListener);
        unhelpfulButton.setOnClickListener(reliefScaleClickListener);
        somewhatHelpfulButton.setOnClickListener(reliefScaleClickListener);
        unknownButton.setOnClickListener(reliefScaleClickListener);
        helpfulButton.setOnClickListener(reliefScaleClickListener);
        frameLayout.setOnClickListener(reliefScaleClickListener);

        // Only one of these four checks can match the single scale value, so at most one header
        // and one button are lit. For example, an item stored as UNSURE lights unknownLabel and
        // unknownButton.
        if (ReliefScale.HELPFUL.equals(((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale())) {
            helpfulLabel.setAlpha(1f);
            helpfulButton.setSelected(true);
        }

        if (ReliefScale.UNHELPFUL.equals(((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale())) {
            unhelpfulLabel.setAlpha(1f);
            unhelpfulButton.setSelected(true);
        }

        if (ReliefScale.SOMEWHAT_HELPFUL.equals(((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale())) {
            somewhatHelpfulLabel.setAlpha(1f);
            somewhatHelpfulButton.setSelected(true);
        }

        if (ReliefScale.UNSURE.equals(((ScaledNamedPatientCustomizable) item.getItem()).getReliefScale())) {
            unknownLabel.setAlpha(1f);
            unknownButton.setSelected(true);
        }

        // Fires however the dialog closes: the close button, a tap outside, the back key since the
        // dialog is cancelable, or a tap on the frame.
        dialog.setOnDismissListener(dialogInt -> {
            refreshItemOnDismiss(item, originalReliefScale, dialogInt);
        });
        // Start the animation
        View closeButton1 = dialog.findViewById(R.id.closeButton);
        // The close button starts collapsed and, after 100 ms, springs to full size with a slight
        // overshoot.
        closeButton1.setScaleX(0);
        closeButton1.setScaleY(0);
        closeButton1
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setStartDelay(100)
                .setInterpolator(new OvershootInterpolator(1));
    }

    /**
     * Writes the chosen scale onto the wrapped item in place, then leaves exactly one of the four
     * buttons selected. Any real rating restores the item in the list and marks the frame
     * selected, while UNSURE deselects both. Choosing the level already set resets it to UNSURE: a
     * second tap on HELPFUL gives UNSURE, with unknownButton selected and the item deselected.
     */
    private void selectReliefScale(
            ReliefScale reliefScale,
            NamedPatientCustomizableItem itemToBeUpdated,
            FrameLayout frameLayout,
            Button helpfulButton,
            Button somewhatHelpfulButton,
            Button unhelpfulButton,
            Button unknownButton,
            TextView description) {
        // Choosing the scale that is already set resets it to UNSURE
        if (reliefScale.equals(((ScaledNamedPatientCustomizable) itemToBeUpdated.getItem()).getReliefScale())) {
            ((ScaledNamedPatientCustomizable) itemToBeUpdated.getItem()).setReliefScale(ReliefScale.UNSURE);
            // The reset also removes the item from the list selection, matching an explicit UNSURE
            // pick.
            deselectItem(itemToBeUpdated);
            helpfulButton.setSelected(false);
            somewhatHelpfulButton.setSelected(false);
            unhelpfulButton.setSelected(false);
            frameLayout.setSelected(false);
            unknownButton.setSelected(true);
        } else {
            ((ScaledNamedPatientCustomizable) itemToBeUpdated.getItem()).setReliefScale(reliefScale);
            // Each case clears the other three buttons, because a level picked earlier in the same
            // dialog may still be lit.
            switch (reliefScale) {
                case HELPFUL:
                    helpfulButton.setSelected(true);
                    somewhatHelpfulButton.setSelected(false);
                    unhelpfulButton.setSelected(false);
                    unknownButton.setSelected(false);
                    restoreItem(itemToBeUpdated);
                    frameLayout.setSelected(true);
                    break;
                case SOMEWHAT_HELPFUL:
                    helpfulButton.setSelected(false);
                    somewhatHelpfulButton.setSelected(true);
                    unhelpfulButton.setSelected(false);
                    unknownButton.setSelected(false);
                    restoreItem(itemToBeUpdated);
                    frameLayout.setSelected(true);
                    break;
                case UNHELPFUL:
                    helpfulButton.setSelected(false);
                    somewhatHelpfulButton.setSelected(false);
                    unhelpfulButton.setSelected(true);
                    unknownButton.setSelected(false);
                    restoreItem(itemToBeUpdated);
                    frameLayout.setSelected(true);
                    break;
                case UNSURE:
                    helpfulButton.setSelected(false);
                    somewhatHelpfulButton.setSelected(false);
                    unhelpfulButton.setSelected(false);
                    unknownButton.setSelected(true);
                    deselectItem(itemToBeUpdated);
                    frameLayout.setSelected(false);
                    break;
            }
        }
        // Read back from the item after the update, so the caption also shows a toggle-back to
        // UNSURE.
        description.setText(getReliefScaleLabel(itemToBeUpdated));
        // The frame shrinks to 90% and springs back as visual feedback for every pick, including
        // resets.
        frameLayout.setScaleX(0.9f);
        frameLayout.setScaleY(0.9f);
        frameLayout
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * Only NONE mode opens the rating overlay; any other mode falls back to OptionsView's own
     * click handling.
     */
    @Override
    protected void onItemClick(NamedPatientCustomizableItem item) {
        if (getMode() == OptionsViewMode.NONE) {
            showReliefScaleOverlay(item);
        } else {
            super.onItemClick(item);
        }
    }
}
