/*
 * Binds the image_text_row layout, which has a LinearLayout root. bind finds badge, center_frame,
 * start_icon and title_text in that order and passes them to the constructor, which only stores
 * them. A missing child stops the sequence and raises a NullPointerException naming that child's
 * id. inflate creates the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ImageTextRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final FrameLayout centerFrame;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final TextView titleText;

  /**
   * Two of these parameters are ImageViews, so swapping badge and startIcon at the call site would
   * compile but store each view in the wrong field.
   */
  private ImageTextRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView badge,
      @NonNull FrameLayout centerFrame, @NonNull ImageView startIcon,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.badge = badge;
    this.centerFrame = centerFrame;
    this.startIcon = startIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens by hand below, which needs parent
    // to be non-null when the flag is true.
    View root = inflater.inflate(R.layout.image_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextRowBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // For example, if center_frame is absent, the break leaves id as center_frame and the message
    // names it, even if start_icon is also missing.
    missingId: {
      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.center_frame;
      FrameLayout centerFrame = ViewBindings.findChildViewById(rootView, id);
      if (centerFrame == null) {
        break missingId;
      }

      id = R.id.start_icon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout.
      return new ImageTextRowBinding((LinearLayout) rootView, badge, centerFrame, startIcon,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
