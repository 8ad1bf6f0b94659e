/*
 * Binds the three_text layout: three TextViews under a LinearLayout root, found in the order
 * leading, center, trailing. inflate builds the tree and forwards the root to bind, which throws
 * at the first one that is absent.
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

public final class ThreeTextBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView leadingText;

    public final TextView centerText;

    public final TextView trailingText;

    /**
     * Passes no parent, so the root stays detached without parent layout parameters.
     */
    public static ThreeTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ThreeTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.three_text, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * All three parameters are TextViews, so only their order decides which becomes leadingText,
     * centerText or trailingText.
     */
    private ThreeTextBinding(LinearLayout linearLayout, TextView textView,
            TextView textView2, TextView textView3) {
        this.rootView = linearLayout;
        this.leadingText = textView;
        this.centerText = textView2;
        this.trailingText = textView3;
    }

    /**
     * Example: with leading_text present and center_text absent, id holds center_text when the
     * checks stop. trailing_text is never searched, and the message names center_text.
     */
    public static ThreeTextBinding bind(View view) {
        int id = R.id.leading_text;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.center_text;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = R.id.trailing_text;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView3 != null) {
                    return new ThreeTextBinding((LinearLayout) view, textView, textView2, textView3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that bind received.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
