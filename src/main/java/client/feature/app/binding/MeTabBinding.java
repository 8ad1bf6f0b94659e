/*
 * Gives typed references to the views of the me_tab layout, so callers need no lookups by id. Both
 * inflate routes build the view tree from the layout and hand it to bind. bind looks up each
 * required child by id and binds the two included sections through MeTabTopBinding and
 * MeTabBottomBinding. It builds the holder only when every child is found; a missing child ends in
 * a NullPointerException naming its resource, so a layout edit that drops or renames an id fails
 * at inflation.
 */
package client.feature.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for me_tab: the top and bottom parts of the home tab and the update-app banner.
 */
public final class MeTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MeTabTopBinding layoutMainScreenTop;

  @NonNull
  public final MeTabBottomBinding layoutMainScreenBottom;

  @NonNull
  public final LinearLayout updateAppLayout;

  @NonNull
  public final Button updateAppButton;

  private MeTabBinding(@NonNull LinearLayout rootView, @NonNull MeTabTopBinding layoutMainScreenTop, @NonNull MeTabBottomBinding layoutMainScreenBottom, @NonNull LinearLayout updateAppLayout, @NonNull Button updateAppButton) {
    this.rootView = rootView;
    this.layoutMainScreenTop = layoutMainScreenTop;
    this.layoutMainScreenBottom = layoutMainScreenBottom;
    this.updateAppLayout = updateAppLayout;
    this.updateAppButton = updateAppButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is always inflated detached and then added by hand, so the parent only lends its
    // layout params here; attachToParent true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.me_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeTabBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so when a break leaves this labeled block, id still
    // holds the id that was not found and the message below names it.
    missingId: {
      id = R.id.layout_main_screen_top;
      View layoutMainScreenTopView = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainScreenTopView == null) {
        break missingId;
      }
      // The included top section is bound through its own binding, which throws in the same way if
      // any of its children are missing.
      MeTabTopBinding layoutMainScreenTop = MeTabTopBinding.bind(layoutMainScreenTopView);

      id = R.id.layout_main_screen_bottom;
      View layoutMainScreenBottomView = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainScreenBottomView == null) {
        break missingId;
      }
      MeTabBottomBinding layoutMainScreenBottom = MeTabBottomBinding.bind(layoutMainScreenBottomView);

      id = R.id.update_app_layout;
      LinearLayout updateAppLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateAppLayout == null) {
        break missingId;
      }

      id = R.id.update_app_button;
      Button updateAppButton = ViewBindings.findChildViewById(rootView, id);
      if (updateAppButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the top-level element of me_tab must stay a
      // LinearLayout or bind fails with a ClassCastException.
      return new MeTabBinding((LinearLayout) rootView, layoutMainScreenTop, layoutMainScreenBottom, updateAppLayout, updateAppButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
