/*
 * Binds the linear_text_2 layout: inflate creates it, and bind checks for an image child and a
 * text child by id before building the binding. The root LinearLayout is exposed twice, as the
 * private root and as the public itemLayout, and both refer to the same object.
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
import resources.R;

public final class LinearTextBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemText;

  private LinearTextBinding2(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout itemLayout,
      @NonNull final ImageView itemImage, @NonNull final TextView itemText) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.itemImage = itemImage;
    this.itemText = itemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearTextBinding2 inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearTextBinding2 inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root; attaching, when asked, is
    // done by addView, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.linear_text_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearTextBinding2 bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException before a missing child could be reported.
      final LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.item_image;
      final ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_text;
      // Reached only when item_image was found; if item_text is then missing, id still holds
      // item_text, so the exception names it.
      final TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      return new LinearTextBinding2((LinearLayout) rootView, itemLayout, itemImage, itemText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
