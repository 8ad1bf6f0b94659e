/*
 * Wraps the inflated change_name_banner layout so callers reach its button as a typed field. Both
 * inflate forms build the view tree and pass it to bind. bind looks up the required button and, if
 * it is absent, throws with the missing id's resource name. getRoot returns the LinearLayout at
 * the layout's top.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import resources.R;

/**
 * Binding for change_name_banner: the banner RecyclerRefreshBinding holds as changeNameBanner.
 */
public final class ChangeNameBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changeNameButton;

  private ChangeNameBannerBinding(@NonNull LinearLayout rootView, @NonNull Button changeNameButton) {
    this.rootView = rootView;
    this.changeNameButton = changeNameButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeNameBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeNameBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for layout params, with attachToRoot false, so the returned view
    // is the layout's own root; adding it to the parent happens on the next lines.
    View root = inflater.inflate(R.layout.change_name_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeNameBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.change_name_button;
      Button changeNameButton = ViewBindings.findChildViewById(rootView, id);
      if (changeNameButton == null) {
        break missingId;
      }

      return new ChangeNameBannerBinding((LinearLayout) rootView, changeNameButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
