/*
 * Binds the stats layout, whose root is a LinearLayout. bind requires eight child IDs, from
 * stats_header to stats_footer, and throws naming the first absent one. The private constructor
 * stores them and then looks up six more IDs without a null test, so those six fields may be null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsBinding implements ViewBinding {
    /**
     * Must be the inflated root; bind casts it to LinearLayout, so another root type throws
     * ClassCastException.
     */
    private final LinearLayout rootView;
    public final TextView header;
    public final LinearLayout row;
    public final TextView wordCount;
    public final TextView footerSpacer1;
    public final TextView footerSpacer2;
    public final TextView charCount;
    public final TextView dotCom;
    /**
     * The footer is a RelativeLayout, unlike the LinearLayout row.
     */
    public final RelativeLayout footer;

    public static StatsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater never attaches; when attachToParent is true the next lines add the root to
     * container, which then must be non-null.
     */
    public static StatsBinding inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.stats, container, false);
        if (attachToParent) {
            container.addView(root);
        }
        return bind(root);
    }

    /**
     * Every lookup is nested inside the success of the previous one, and id is updated first, so a
     * fall-through leaves id at the first absent view. If stats_word_count is absent, header and
     * row are found, the third test fails, and the message names R.id.stats_word_count.
     */
    public static StatsBinding bind(View root) {
        int id = R.id.stats_header;
        TextView header = (TextView)ViewBindings.findChildViewById(root, id);
        if (header != null){
        id = R.id.stats_row;
        LinearLayout row = (LinearLayout)ViewBindings.findChildViewById(root, id);
        if (row != null){
        id = R.id.stats_word_count;
        TextView word_count = (TextView)ViewBindings.findChildViewById(root, id);
        if (word_count != null){
        id = R.id.stats_footer_spacer_1;
        TextView footer_spacer_1 = (TextView)ViewBindings.findChildViewById(root, id);
        if (footer_spacer_1 != null){
        id = R.id.stats_footer_spacer_2;
        TextView footer_spacer_2 = (TextView)ViewBindings.findChildViewById(root, id);
        if (footer_spacer_2 != null){
        id = R.id.stats_char_count;
        TextView char_count = (TextView)ViewBindings.findChildViewById(root, id);
        if (char_count != null){
        id = R.id.stats_dot_com;
        TextView dot_com = (TextView)ViewBindings.findChildViewById(root, id);
        if (dot_com != null){
        id = R.id.stats_footer;
        RelativeLayout footer = (RelativeLayout)ViewBindings.findChildViewById(root, id);
        if (footer != null){
            // The snake_case locals feed the camelCase fields by position; for example,
            // footer_spacer_1 becomes footerSpacer1.
            return new StatsBinding((LinearLayout)root, header, row, word_count, footer_spacer_1, footer_spacer_2, char_count, dot_com, footer);
        }}}}}}}}
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * statTwo to statFive, textViewNotEnoughData and the correlation box are not checked by bind;
     * each gets whatever the constructor's unguarded lookup returns.
     */
    public final TextView statTwo;

    public final TextView statThree;

    public final TextView statFour;

    public final TextView statFive;

    public final TextView textViewNotEnoughData;

    public final LinearLayout linearLayoutSleepMigraineCorrelationBox;

    private StatsBinding(LinearLayout rootView, TextView header, LinearLayout row, TextView wordCount, TextView footerSpacer1, TextView footerSpacer2, TextView charCount, TextView dotCom, RelativeLayout footer) {
        this.rootView = rootView;
        this.header = header;
        this.row = row;
        this.wordCount = wordCount;
        this.footerSpacer1 = footerSpacer1;
        this.footerSpacer2 = footerSpacer2;
        this.charCount = charCount;
        this.dotCom = dotCom;
        this.footer = footer;
        // These six lookups run after the required fields are stored and search beneath rootView;
        // a view of a mismatched type throws ClassCastException from here.
        this.statTwo = (TextView) ViewBindings.findChildViewById(rootView, R.id.stat_two);
        this.statThree = (TextView) ViewBindings.findChildViewById(rootView, R.id.stat_three);
        this.statFour = (TextView) ViewBindings.findChildViewById(rootView, R.id.stat_four);
        this.statFive = (TextView) ViewBindings.findChildViewById(rootView, R.id.stat_five);
        this.textViewNotEnoughData = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_view_not_enough_data);
        this.linearLayoutSleepMigraineCorrelationBox = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linear_layout_sleep_migraine_correlation_box);
    }
}
