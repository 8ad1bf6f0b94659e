/*
 * Binds a layout rooted in a RelativeLayout that holds one required TextView, label. Inflation
 * creates the root and passes it to bind, which finds label by ID and throws with its name if it
 * is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RelativeTextBinding implements ViewBinding {
    private final RelativeLayout root;

    public final TextView label;

    public static RelativeTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RelativeTextBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout parameters; attaching, when requested, uses addView and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.relativeText, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private RelativeTextBinding(RelativeLayout root, TextView label) {
        this.root = root;
        this.label = label;
    }

    public static RelativeTextBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) { break missingId; }

            // The root must be a RelativeLayout or this cast throws ClassCastException, and that
            // check happens only after label has been found.
            return new RelativeTextBinding((RelativeLayout) rootView, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }
}
