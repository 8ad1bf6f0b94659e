/*
 * Binds the list_item_2 layout under a LinearLayout root. bind requires three children, checked in
 * order, and the constructor then fills checkbox with a further lookup that bind does not check.
 * inflate builds the tree and defers to bind, so both entry points end in the same checks and the
 * same error.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ListItemBinding2 implements ViewBinding {
    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView thumbnail;

  @NonNull
  public final android.widget.ImageView checkbox;

    private ListItemBinding2(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail,
            @NonNull ImageView icon, @NonNull TextView label) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.label = label;
    // This field is filled here rather than in bind, so no missing-view error is ever raised for
    // R.id.checkbox. The field holds whatever findChildViewById returns.
    this.checkbox = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.checkbox);
    }

    @NonNull
    public static ListItemBinding2 bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            // Field names do not follow the ids. thumbnail is read from item_image, icon from
            // thumbnail, and label from message_text.
            id = R.id.item_image;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.message_text;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout. Any other root class throws
            // ClassCastException here.
            return new ListItemBinding2((LinearLayout) rootView, thumbnail, icon, label);
        }
        // Example: if item_image is present but thumbnail is absent, id is R.id.thumbnail at this
        // point, so the message names the thumbnail entry and message_text is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ListItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_item_2, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
