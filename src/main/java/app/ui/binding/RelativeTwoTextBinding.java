/*
 * Holds the relativeTwoText layout's RelativeLayout root with a subtitle and a title TextView.
 * inflate builds the tree, and bind requires both children before building the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class RelativeTwoTextBinding implements ViewBinding {
  private final RelativeLayout root;

  public final TextView subtitleView;

  public final TextView titleView;

  private RelativeTwoTextBinding(@NonNull RelativeLayout root, @NonNull TextView subtitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static RelativeTwoTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeTwoTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation. Attaching happens afterward and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.relativeTwoText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeTwoTextBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      // The subtitle is looked up before the title, so if both are missing the exception names
      // twoTextSubtitle.
      id = R.id.twoTextSubtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.twoTextTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new RelativeTwoTextBinding((RelativeLayout) rootView, subtitleView, titleView);
    }
    // getResourceName expands the stored id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
