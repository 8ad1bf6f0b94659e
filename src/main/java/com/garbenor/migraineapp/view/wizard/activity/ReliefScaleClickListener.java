/*
 * Keeps the relief scale dialog's views, its item and the dialog itself, captured when the
 * listener is built. Every click is forwarded to one static handler together with these. The
 * clicked view is the only argument that changes between calls, so the handler tells the options
 * apart by it.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;

/**
 * Click listener of the relief scale dialog: passes the clicked view, with the dialog's views, to
 * ReliefScaleOptionsView.handleOptionClick.
 */
class ReliefScaleClickListener implements View.OnClickListener {
    /**
     * The options view the handler acts on, passed explicitly because handleOptionClick is static.
     */
    private final ReliefScaleOptionsView instance;
    private final TextView unhelpfulLabel;
    private final TextView somewhatHelpfulLabel;
    private final TextView helpfulLabel;
    private final TextView unknownLabel;
    private final NamedPatientCustomizableItem item;
    private final FrameLayout itemLayout;
    private final Button helpfulButton;
    private final Button somewhatHelpfulButton;
    private final Button unhelpfulButton;
    private final Button unknownButton;
    private final TextView optionText;
    private final Dialog dialog;

    /**
     * The labels come unhelpful first, but the buttons come helpful first. Each one is stored by
     * its name, so callers must match the parameter names, not a shared position.
     */
    ReliefScaleClickListener(ReliefScaleOptionsView instance, TextView unhelpfulLabel,
            TextView somewhatHelpfulLabel, TextView helpfulLabel, TextView unknownLabel,
            NamedPatientCustomizableItem item, FrameLayout itemLayout, Button helpfulButton,
            Button somewhatHelpfulButton, Button unhelpfulButton, Button unknownButton,
            TextView optionText, Dialog dialog) {
        this.instance = instance;
        this.unhelpfulLabel = unhelpfulLabel;
        this.somewhatHelpfulLabel = somewhatHelpfulLabel;
        this.helpfulLabel = helpfulLabel;
        this.unknownLabel = unknownLabel;
        this.item = item;
        this.itemLayout = itemLayout;
        this.helpfulButton = helpfulButton;
        this.somewhatHelpfulButton = somewhatHelpfulButton;
        this.unhelpfulButton = unhelpfulButton;
        this.unknownButton = unknownButton;
        this.optionText = optionText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Arguments go in handleOptionClick's own order, with the clicked view last.
        ReliefScaleOptionsView.handleOptionClick(instance, unhelpfulLabel, somewhatHelpfulLabel,
                helpfulLabel, unknownLabel, item, itemLayout, helpfulButton, somewhatHelpfulButton,
                unhelpfulButton, unknownButton, optionText, dialog, v);
    }
}
