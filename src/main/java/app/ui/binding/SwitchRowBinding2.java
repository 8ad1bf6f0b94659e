/*
 * Binds a switch row rooted in a LinearLayout, exposing the root twice (as root and as row), a
 * SwitchCompat toggle and a description text. bind casts the root first, then looks up the toggle
 * and its description, and throws with the name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchRowBinding2 implements ViewBinding {
    private final LinearLayout root;

    public final LinearLayout row;

    public final SwitchCompat toggle;

    public final TextView description;

    public static SwitchRowBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SwitchRowBinding2 inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent only provides layout parameters during inflation; with attachToParent true it
        // must be non-null for addView.
        View root = inflater.inflate(R.layout.switchRow, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private SwitchRowBinding2(LinearLayout root, LinearLayout row,
            SwitchCompat toggle, TextView description) {
        this.root = root;
        this.row = row;
        this.toggle = toggle;
        this.description = description;
    }

    public static SwitchRowBinding2 bind(View rootView) {
        // row is the root itself, not a child lookup, so row and getRoot() refer to the same
        // LinearLayout; because this cast runs before any lookup, a root of another type fails
        // with ClassCastException rather than the missing-view exception.
        LinearLayout row = (LinearLayout) rootView;

        int id;
        missingId: {
            id = R.id.toggle;
            SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
            if (toggle == null) { break missingId; }

            // The description view is found under toggleDescription, and only after the toggle
            // lookup has passed.
            id = R.id.toggleDescription;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) { break missingId; }

            return new SwitchRowBinding2((LinearLayout) rootView, row, toggle, description);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
