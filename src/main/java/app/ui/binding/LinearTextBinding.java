/*
 * Binds the linear_text layout, in which the LinearLayout root also serves as the text container
 * and holds one required TextView, row_text. inflate builds the tree and passes its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class LinearTextBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Always the same object as the root, because bind passes the root for both constructor
     * parameters.
     */
    public final LinearLayout textContainer;

    public final TextView rowText;

    /**
     * Passes no parent, so the root stays detached.
     */
    public static LinearTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LinearTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.linear_text, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    private LinearTextBinding(LinearLayout linearLayout, LinearLayout linearLayout2,
            TextView textView) {
        this.rootView = linearLayout;
        this.textContainer = linearLayout2;
        this.rowText = textView;
    }

    public static LinearTextBinding bind(View view) {
        // The cast runs before any lookup, so a root of another type fails with ClassCastException
        // even if row_text exists.
        LinearLayout linearLayout = (LinearLayout) view;
        int id = R.id.row_text;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            // The root fills both rootView and textContainer.
            return new LinearTextBinding(linearLayout, linearLayout, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
