/*
 * Binds a list screen rooted in a FrameLayout: a top bar, two buttons, an icon, a separator, a
 * RecyclerView and a text view. bind checks the seven IDs in declaration order and constructs the
 * binding only once all are present. Otherwise it throws with the name of the first ID that
 * failed. The inflate overloads only produce the root view and delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding2 implements ViewBinding {
    private final FrameLayout root;

    public final LinearLayout toolbar;

    /**
     * Bound to the view with ID leftButton.
     */
    public final Button positiveButton;

    /**
     * Bound to the view with ID rightButton.
     */
    public final Button negativeButton;

    public final ImageView icon;

    /**
     * Bound to the view with ID separator; like every field here, it is non-null once construction
     * succeeds.
     */
    public final View separator;

    public final RecyclerView list;

    /**
     * Bound to the view with ID title, not to an ID of its own name.
     */
    public final TextView emptyText;

    public static RecyclerListBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerListBinding2 inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters only; when attachToParent is true it must be non-null
        // for the addView call that follows.
        View root = inflater.inflate(R.layout.recycler_list_2, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private RecyclerListBinding2(FrameLayout root, LinearLayout toolbar,
            Button positiveButton, Button negativeButton,
            ImageView icon, View separator, RecyclerView list,
            TextView emptyText) {
        this.root = root;
        this.toolbar = toolbar;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.icon = icon;
        this.separator = separator;
        this.list = list;
        this.emptyText = emptyText;
    }

    public static RecyclerListBinding2 bind(View rootView) {
        int id;
        // Every lookup assigns id first, so breaking out leaves id at the failing child; if list
        // is missing, for instance, the thrown message names R.id.list and title is never
        // searched.
        missingId: {
            id = R.id.topBar;
            LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) { break missingId; }

            id = R.id.leftButton;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) { break missingId; }

            id = R.id.rightButton;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) { break missingId; }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) { break missingId; }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) { break missingId; }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) { break missingId; }

            id = R.id.title;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) { break missingId; }

            // The cast runs only after all seven children are found and requires the root to be a
            // FrameLayout.
            return new RecyclerListBinding2((FrameLayout) rootView, toolbar, positiveButton, negativeButton, icon, separator, list, emptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
