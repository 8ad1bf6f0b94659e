/*
 * Binds the image_frame_text layout, which has a LinearLayout root. bind requires image_icon, then
 * frame_container, then text_description. The first one missing ends in a NullPointerException
 * that names it. The constructor then looks up container, icon and title on its own. inflate
 * creates the tree and hands it to bind.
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

public final class ImageFrameTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final TextView textDescription;

  /**
   * These three fields are filled by the constructor's direct lookups, not by bind's checked ones.
   */
  @NonNull
  public final android.widget.LinearLayout container;

  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final android.widget.TextView title;

  /**
   * The parameters follow bind's lookup order, with imageIcon before frameContainer, rather than
   * the order of the field declarations, so callers must pass arguments in this sequence.
   */
  private ImageFrameTextBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageIcon, @NonNull FrameLayout frameContainer,
      @NonNull TextView textDescription) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.imageIcon = imageIcon;
    this.textDescription = textDescription;
    // If a view of another class sits under one of these ids, its cast throws ClassCastException
    // during construction.
    this.container = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container);
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
    this.title = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.title);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageFrameTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageFrameTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachment stays under this method's control; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.image_frame_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageFrameTextBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // Each step sets id before searching, so the throw after this block reports whichever of the
    // three lookups failed first.
    missingId: {
      id = R.id.image_icon;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, which matches the type that getRoot
      // returns.
      return new ImageFrameTextBinding((LinearLayout) rootView, imageIcon, frameContainer,
          textDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
