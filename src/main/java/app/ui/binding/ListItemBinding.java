/*
 * Gives typed access to the views of the list item layout, rooted in a ConstraintLayout. Both
 * inflate overloads hand the inflated root to bind. bind looks up eight children, reuses the root
 * as itemLayout, and finally requires that the action_button id resolve to a Button; it throws
 * NullPointerException with the resource name at the first step that fails. The constructor stores
 * the bound views and fetches action_button once more itself.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ListItemBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Bound from the view with id image, not from an id named after this field.
     */
    public final ImageView avatar;

    /**
     * Kept as a plain View, so a view of any type with the divider id is accepted.
     */
    public final View divider;

    public final TextView titleText;

    public final LinearLayout infoRow;

    /**
     * The same object as the root; bind does not search for a separate view.
     */
    public final ConstraintLayout itemLayout;

    public final RecyclerView nestedList;

    public final TextView captionText;

    public final TextView dateText;

    public final TextView countText;

    public static ListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        final View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  /**
   * Non-null because the last step of bind stops with an error unless this id resolves to a
   * Button.
   */
  @NonNull
  public final android.widget.Button actionButton;

    private ListItemBinding(ConstraintLayout root, ImageView avatar, View divider,
            TextView titleText, LinearLayout infoRow, ConstraintLayout itemLayout,
            RecyclerView nestedList, TextView captionText, TextView dateText, TextView countText) {
        this.root = root;
        this.avatar = avatar;
        this.divider = divider;
        this.titleText = titleText;
        this.infoRow = infoRow;
        this.itemLayout = itemLayout;
        this.nestedList = nestedList;
        this.captionText = captionText;
        this.dateText = dateText;
        this.countText = countText;
    // Repeats a lookup that bind already made. The cast cannot fail, since bind has already
    // checked the type.
    this.actionButton = (android.widget.Button) ViewBindings.findChildViewById(root, R.id.action_button);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static ListItemBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.image;
            ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.info_row;
            LinearLayout infoRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoRow == null) {
                break missingId;
            }

            // Uses the root itself, so no id is set and the missing-view error can't come from
            // this step.
            ConstraintLayout itemLayout = (ConstraintLayout) rootView;

            id = R.id.nested_list;
            RecyclerView nestedList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (nestedList == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.date_text;
            TextView dateText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.count_text;
            TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // instanceof is false both for null and for a view of another type, so either case
            // reports this id as missing. For example, a TextView carrying action_button gives the
            // missing-view error, not a ClassCastException.
            id = R.id.action_button;
            if (!(ViewBindings.findChildViewById(rootView, id) instanceof android.widget.Button)) {
                break missingId;
            }

            return new ListItemBinding((ConstraintLayout) rootView, avatar, divider, titleText, infoRow, itemLayout, nestedList, captionText, dateText, countText);
        }
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
