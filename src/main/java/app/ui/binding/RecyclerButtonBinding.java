/*
 * Inflates or wraps the recyclerButton layout, a LinearLayout root holding a Button and a
 * RecyclerView, and exposes them as fields. inflate passes the new root to bind. bind requires
 * both views and throws naming the first missing id. The constructor then also looks up a second
 * RecyclerView from an id that bind does not check.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerButtonBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final Button actionButton;

    public final RecyclerView itemList;

    public static RecyclerButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerButtonBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false for attachToRoot returns the layout root itself for bind. Attaching
        // happens below only when asked, and then parent must be non-null.
        View root = inflater.inflate(R.layout.recyclerButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RecyclerButtonBinding bind(View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // id is set before each lookup. For example, if actionButton is present and itemList is
        // absent, the exception names recyclerItemList.
        missingId: {
            id = R.id.recyclerActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.recyclerItemList;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            // Both views were found; the cast requires the root to be a LinearLayout, otherwise
            // ClassCastException is thrown here.
            return new RecyclerButtonBinding((LinearLayout) rootView, actionButton, itemList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

  /**
   * Filled in the constructor from its own id, separate from itemList, and not checked by bind.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView wheelRecyclerView;

    private RecyclerButtonBinding(LinearLayout rootLayout, Button actionButton,
            RecyclerView itemList) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.itemList = itemList;
    // The result is cast to RecyclerView, so a view of another class under that id throws
    // ClassCastException during construction.
    this.wheelRecyclerView = (androidx.recyclerview.widget.RecyclerView) ViewBindings.findChildViewById(rootLayout, R.id.wheel_recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
