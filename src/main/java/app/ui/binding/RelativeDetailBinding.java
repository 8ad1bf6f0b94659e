/*
 * Binds the relativeDetail layout: a RelativeLayout root with left and right text, an icon, a
 * subtitle and a title. bind looks these up in a fixed order and throws a NullPointerException
 * naming the first one absent. Otherwise all five go to the private constructor.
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

public final class RelativeDetailBinding implements ViewBinding {
  private final RelativeLayout root;

  public final TextView leftView;

  public final ImageView iconView;

  public final TextView rightView;

  public final TextView subtitleView;

  public final TextView titleView;

  /**
   * Parameter order differs from field order. bind passes left, right, icon, subtitle and title,
   * matching this signature.
   */
  private RelativeDetailBinding(@NonNull RelativeLayout root, @NonNull TextView leftView,
      @NonNull TextView rightView, @NonNull ImageView iconView, @NonNull TextView subtitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.leftView = leftView;
    this.iconView = iconView;
    this.rightView = rightView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static RelativeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, because it is only added to after
    // inflation.
    View root = inflater.inflate(R.layout.relativeDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeDetailBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      // Lookups run left, right, icon, subtitle, title. For example, with both the icon and the
      // title missing, the icon is hit first, so the message names relativeDetailIcon and the
      // title is never searched.
      id = R.id.relativeDetailLeft;
      TextView leftView = ViewBindings.findChildViewById(rootView, id);
      if (leftView == null) {
        break missingId;
      }

      id = R.id.relativeDetailRight;
      TextView rightView = ViewBindings.findChildViewById(rootView, id);
      if (rightView == null) {
        break missingId;
      }

      id = R.id.relativeDetailIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.relativeDetailSubtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.relativeDetailTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new RelativeDetailBinding((RelativeLayout) rootView, leftView, rightView, iconView,
          subtitleView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
