package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Binding for a LinearLayout holding three required TextViews, looked up in leading, center,
 * trailing order.
 */
public final class ThreeTextBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView leadingText;

    public final TextView centerText;

    public final TextView trailingText;

    public static ThreeTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ThreeTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean z) {
        // Attached only through the addView below when z is true; viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.three_text, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private ThreeTextBinding(LinearLayout linearLayout, TextView textView,
            TextView textView2, TextView textView3) {
        this.rootView = linearLayout;
        this.leadingText = textView;
        this.centerText = textView2;
        this.trailingText = textView3;
    }

    public static ThreeTextBinding bind(View view) {
        int i = R.id.leading_text;
        // Each lookup searches only below this root. The same ID used in other layouts does not
        // interfere.
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = R.id.center_text;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = R.id.trailing_text;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView3 != null) {
                    // All three arguments are TextViews, so reordering them compiles yet shows
                    // text in the wrong position.
                    return new ThreeTextBinding((LinearLayout) view, textView, textView2, textView3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
