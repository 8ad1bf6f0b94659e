/*
 * Binds the discover_action_bar layout, a LinearLayout with a back button and a title. bind looks
 * up im_actionbar_backaction, then title, and throws a NullPointerException naming the first id
 * missing.
 */
package core.mobile.app.databinding;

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
import com.garbenor.migraineapp.R;

/**
 * Binding for discover_action_bar: back button and title.
 */
public final class DiscoverActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by the id im_actionbar_backaction, which FeaturesActionBarBinding also uses for its back
   * view.
   */
  @NonNull
  public final ImageView backButton;

  /**
   * Found by the id title.
   */
  @NonNull
  public final TextView title;

  private DiscoverActionBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached while inflating, so bind receives this layout's root; attachToParent true with
    // a null parent throws.
    View root = inflater.inflate(R.layout.discover_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverActionBarBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves it naming the view not found.
    missingId: {
      id = R.id.im_actionbar_backaction;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root of another class fails this LinearLayout cast.
      return new DiscoverActionBarBinding((LinearLayout) rootView, backButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
