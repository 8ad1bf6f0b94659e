/*
 * Binds the expanded_grid layout. bind looks up a title, a subtitle and an ExpandedGridView under
 * the root in that order, and inflate builds the tree and forwards its root to bind. A missing
 * view stops bind with a NullPointerException that names that view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbenor.migraineapp.view.widget.ExpandedGridView;

import app.resources.R;

public final class ExpandedGridBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView gridTitle;

    public final TextView gridSubtitle;

    public final ExpandedGridView expandedGrid;

    /**
     * Passes no parent, so the root gets no parent layout parameters and is not attached.
     */
    public static ExpandedGridBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ExpandedGridBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.expanded_grid, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The constructor is private, so instances exist only after bind has found all three views.
     */
    private ExpandedGridBinding(LinearLayout linearLayout, TextView textView,
            TextView textView2, ExpandedGridView expandedGridView) {
        this.rootView = linearLayout;
        this.gridTitle = textView;
        this.gridSubtitle = textView2;
        this.expandedGrid = expandedGridView;
    }

    /**
     * Returns a complete binding or throws. The root is cast to LinearLayout only after all three
     * lookups succeed.
     */
    public static ExpandedGridBinding bind(View view) {
        int id = R.id.grid_title;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.grid_subtitle;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = R.id.expanded_grid;
                ExpandedGridView expandedGridView = (ExpandedGridView) ViewBindings.findChildViewById(view, id);
                if (expandedGridView != null) {
                    return new ExpandedGridBinding((LinearLayout) view, textView, textView2, expandedGridView);
                }
            }
        }
        // id holds the ID of the first lookup that returned null. If grid_subtitle is absent, the
        // message names grid_subtitle, and expanded_grid is never looked up.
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
