/*
 * Binds the headerSection layout, whose RelativeLayout root holds two icons, a nested layout, a
 * label and a value. bind looks the children up in order and throws, naming the first missing one.
 * The root itself is stored twice, as root and as thirdLayout. Other bindings in this package call
 * bind on an included header view, so that included view must have this shape.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class HeaderSectionBinding implements ViewBinding {
  private final RelativeLayout root;

  public final RelativeLayout firstLayout;

  public final ImageView secondIconView;

  /**
   * Same object as root: bind casts rootView into this field rather than looking up a child.
   */
  public final RelativeLayout thirdLayout;

  public final TextView valueView;

  public final ImageView iconView;

  public final TextView labelView;

  private HeaderSectionBinding(@NonNull RelativeLayout root, @NonNull ImageView iconView,
      @NonNull RelativeLayout firstLayout, @NonNull ImageView secondIconView,
      @NonNull RelativeLayout thirdLayout, @NonNull TextView labelView,
      @NonNull TextView valueView) {
    this.root = root;
    this.iconView = iconView;
    this.firstLayout = firstLayout;
    this.secondIconView = secondIconView;
    this.thirdLayout = thirdLayout;
    this.labelView = labelView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static HeaderSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.headerSection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderSectionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.headerIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.headerFirstLayout;
      RelativeLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.headerSecondIcon;
      ImageView secondIconView = ViewBindings.findChildViewById(rootView, id);
      if (secondIconView == null) {
        break missingId;
      }

      // No lookup happens here, so id keeps headerSecondIcon's value. The cast needs rootView to
      // be a RelativeLayout and throws ClassCastException otherwise, before the label and value
      // are checked.
      RelativeLayout thirdLayout = (RelativeLayout) rootView;

      id = R.id.headerLabel;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.headerValue;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // thirdLayout fills both the root and the thirdLayout parameters, so getRoot() and
      // thirdLayout return the same view.
      return new HeaderSectionBinding(thirdLayout, iconView, firstLayout,
          secondIconView, thirdLayout, labelView, valueView);
    }
    // Only the five looked-up ids can be named here; thirdLayout never leads to this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
