/*
 * Binds the frame_icon_text layout, whose root must be a FrameLayout. bind requires frame_icon and
 * icon_label and throws naming the first one missing. The constructor then also searches the root
 * for icon_image and text_view, which bind does not check, so those two fields hold whatever that
 * search returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class FrameIconTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView frameIcon;

  @NonNull
  public final TextView iconLabel;

  @NonNull
  public final android.widget.ImageView iconImage;

  @NonNull
  public final android.widget.TextView textView;

  private FrameIconTextBinding(@NonNull FrameLayout rootView, @NonNull ImageView frameIcon,
      @NonNull TextView iconLabel) {
    this.rootView = rootView;
    this.frameIcon = frameIcon;
    this.iconLabel = iconLabel;
    // These two lookups use fixed ids rather than constructor arguments, and no absence check
    // follows them.
    this.iconImage = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.icon_image);
    this.textView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.text_view);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameIconTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameIconTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching happens next and only when asked, and in
    // that case parent must not be null.
    View root = inflater.inflate(R.layout.frame_icon_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameIconTextBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // frame_icon is checked before icon_label, so if both are missing the message names
      // frame_icon.
      id = R.id.frame_icon;
      ImageView frameIcon = ViewBindings.findChildViewById(rootView, id);
      if (frameIcon == null) {
        break missingId;
      }

      id = R.id.icon_label;
      TextView iconLabel = ViewBindings.findChildViewById(rootView, id);
      if (iconLabel == null) {
        break missingId;
      }

      return new FrameIconTextBinding((FrameLayout) rootView, frameIcon, iconLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
