/*
 * Binds a FrameLayout-rooted item layout holding one TextView, label, found under itemLabel.
 * Inflation loads the layout and passes the root to bind, which throws with the name itemLabel if
 * that view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextItemBinding implements ViewBinding {
    private final FrameLayout root;

    public final TextView label;

    public static TextItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TextItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters at inflation; the explicit addView that follows
        // needs it non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.text_item_frame, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private TextItemBinding(FrameLayout root, TextView label) {
        this.root = root;
        this.label = label;
    }

    public static TextItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.itemLabel;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) { break missingId; }

            // The label lookup runs before this cast, so the root type is checked only once the
            // label has been found.
            return new TextItemBinding((FrameLayout) rootView, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
