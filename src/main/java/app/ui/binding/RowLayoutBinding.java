/*
 * Inflates the row layout, or binds an existing view. It holds the LinearLayout root and three
 * required children: a content layout, a label and an icon layout. bind checks them in that order
 * and throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * View binding for the row layout.
 */
public final class RowLayoutBinding implements ViewBinding {
    private final LinearLayout root;

    public final LinearLayout contentLayout;

    public final TextView labelText;

    public final LinearLayout iconLayout;

    public static RowLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RowLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so the parent only supplies layout parameters; a true
        // attachToParent then adds the view and needs a non-null parent.
        View root = inflater.inflate(R.layout.rowLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RowLayoutBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it on the absent view. For example, if
        // rowLabelText is missing, the message names that id and rowIconLayout is never searched.
        missingId:
        {
            id = R.id.rowContentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) break missingId;

            id = R.id.rowLabelText;
            TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) break missingId;

            id = R.id.rowIconLayout;
            LinearLayout iconLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (iconLayout == null) break missingId;

            // The root is cast to LinearLayout, so a root of another type throws
            // ClassCastException.
            return new RowLayoutBinding((LinearLayout) rootView, contentLayout, labelText, iconLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private RowLayoutBinding(
            LinearLayout root,
            LinearLayout contentLayout,
            TextView labelText,
            LinearLayout iconLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.labelText = labelText;
        this.iconLayout = iconLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
