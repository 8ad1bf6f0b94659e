/*
 * Binds the activity_main_screen root, a DrawerLayout, and its included main toolbar. Only
 * toolbar_layout is looked up here, and bind fails with a NullPointerException naming it when it
 * is absent.
 */
package core.app.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for activity_main_screen: the drawer with the toolbar, the home tab and the navigation drawer fragments.
 */
public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Built by MainToolbarBinding.bind over the toolbar_layout view.
   */
  @NonNull
  public final MainToolbarBinding toolbarLayout;

  private MainScreenBinding(@NonNull DrawerLayout rootView, @NonNull MainToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached during inflation, so bind gets this layout's root; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves the block with id naming the missing view.
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // Looks up toolbar and notification_bell only under toolbarLayoutView and throws its own
      // exception naming whichever is missing.
      MainToolbarBinding toolbarLayout = MainToolbarBinding.bind(toolbarLayoutView);

      // A root of any class other than DrawerLayout fails this cast.
      return new MainScreenBinding((DrawerLayout) rootView, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
