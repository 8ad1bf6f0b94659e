/*
 * Inflates the card layout, or binds an existing root view, and holds typed references to its
 * children. Both inflate overloads end in bind, which looks up each required child in turn. bind
 * then either builds the binding through the private constructor or throws an exception naming the
 * first missing id. The constructor also looks up two further children that bind does not check.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding for the card layout.
 */
public final class CardLayoutBinding implements ViewBinding {
    private final LinearLayout root;

    public final View overlay;

    public final View separator;

    public final LinearLayout contentLayout;

    public final RelativeLayout headerLayout;

    public final LinearLayout footerLayout;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView valueText;

    public final TextView unitText;

    public static CardLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still lets the parent supply layout parameters. The
        // view is added by hand afterwards, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.cardLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardLayoutBinding bind(View rootView) {
        int id;
        // The labeled block works like a goto. A failed lookup breaks out while id still holds the
        // id just searched, so the message names exactly that view. Lookups run in the order
        // written, so when several views are missing only the first is reported.
        missingId:
        {
            id = R.id.cardSeparator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) break missingId;

            id = R.id.cardOverlay;
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) break missingId;

            id = R.id.cardContentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) break missingId;

            id = R.id.cardHeaderLayout;
            RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) break missingId;

            id = R.id.cardFooterLayout;
            LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) break missingId;

            id = R.id.cardTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;

            id = R.id.cardSubtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) break missingId;

            id = R.id.cardValueText;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) break missingId;

            id = R.id.cardUnitText;
            TextView unitText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) break missingId;

            // The root itself is cast to LinearLayout, so binding a view of another type throws
            // ClassCastException.
            return new CardLayoutBinding((LinearLayout) rootView, separator, overlay, contentLayout, headerLayout, footerLayout, titleText, subtitleText, valueText, unitText);
        }
        // getResourceName turns the numeric id into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

  /**
   * Unlike the views checked in bind, this field and the next are looked up only in the
   * constructor and are not tested for null.
   */
  @NonNull
  public final android.view.View lineHorizontal;

  @NonNull
  public final android.widget.TextView medicationItemNameLineSecond;

    private CardLayoutBinding(
            LinearLayout root,
            View separator,
            View overlay,
            LinearLayout contentLayout,
            RelativeLayout headerLayout,
            LinearLayout footerLayout,
            TextView titleText,
            TextView subtitleText,
            TextView valueText,
            TextView unitText) {
        this.root = root;
        this.separator = separator;
        this.overlay = overlay;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.unitText = unitText;
    // These lookups search under root, which is the same view that bind received.
    this.lineHorizontal = (android.view.View) ViewBindings.findChildViewById(root, R.id.line_horizontal);
    this.medicationItemNameLineSecond = (android.widget.TextView) ViewBindings.findChildViewById(root, R.id.medication_item_name_line_second);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
