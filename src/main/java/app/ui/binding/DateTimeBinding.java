/*
 * Wraps an inflated date-and-time layout rooted in a FrameLayout and keeps direct references to
 * its seven child views, so callers avoid repeated lookups. Either inflate overload loads the
 * layout and hands the root to bind. bind resolves every child by ID in a fixed order and fails on
 * the first one absent. Once built, the instance never changes, and getRoot returns the same
 * FrameLayout that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DateTimeBinding implements ViewBinding {
    private final FrameLayout root;

    public final View header;

    public final ImageView image;

    public final Button button;

    public final DatePicker datePicker;

    public final TimePicker timePicker;

    public final TextView title;

    public final View divider;

    /**
     * Inflates with no parent, so the root gets no parent-derived layout parameters and stays
     * detached.
     */
    public static DateTimeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DateTimeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false lets the inflater derive layout parameters from parent without
        // attaching, so the layout's own root is what reaches bind.
        View root = inflater.inflate(R.layout.dateTime, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private DateTimeBinding(FrameLayout root, View header,
            ImageView image, Button button, DatePicker datePicker,
            TimePicker timePicker, TextView title, View divider) {
        this.root = root;
        this.header = header;
        this.image = image;
        this.button = button;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.title = title;
        this.divider = divider;
    }

    public static DateTimeBinding bind(View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this labeled block
        // leaves id naming the first missing child; if no image view is found, for example, id
        // holds R.id.icon and the exception reports that resource.
        missingId: {
            id = R.id.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) { break missingId; }

            id = R.id.icon;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) { break missingId; }

            id = R.id.actionButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) { break missingId; }

            id = R.id.datePicker;
            DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
            if (datePicker == null) { break missingId; }

            id = R.id.timePicker;
            TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
            if (timePicker == null) { break missingId; }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) { break missingId; }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) { break missingId; }

            // Reached only when all seven lookups succeed, and the cast requires the layout root
            // to be a FrameLayout.
            return new DateTimeBinding((FrameLayout) rootView, header, image, button, datePicker, timePicker, title, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
