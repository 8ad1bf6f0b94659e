/*
 * Holds the views of the coordinatorTabs layout. inflate builds the tree, and bind looks up an
 * included header, a tab layout, a toolbar and a pager by id, throwing at the first one that is
 * missing. The included header is wrapped in its own PulsatorLayoutBinding, so its children are
 * reached through toolbarBinding rather than directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.garbenor.migraineapp.view.util.HLViewPager;

import app.resources.R;

public final class CoordinatorTabsBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final HLViewPager pager;

  public final PulsatorLayoutBinding toolbarBinding;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  private CoordinatorTabsBinding(@NonNull CoordinatorLayout root,
      @NonNull PulsatorLayoutBinding toolbarBinding, @NonNull TabLayout tabLayout,
      @NonNull Toolbar toolbar, @NonNull HLViewPager pager) {
    this.root = root;
    this.toolbarBinding = toolbarBinding;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.pager = pager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static CoordinatorTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatorTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets layout params come from the parent. With
    // attachToParent true, the parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.coordinatorTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordinatorTabsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.includedHeader;
      // The included view is fetched as a plain View and handed to PulsatorLayoutBinding.bind.
      // That call runs before the tab layout, toolbar and pager are checked, so any failure inside
      // it surfaces first.
      View toolbarBinding = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      PulsatorLayoutBinding binding_toolbarBinding = PulsatorLayoutBinding.bind(toolbarBinding);

      id = R.id.coordinatorTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.coordinatorPager;
      HLViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or the cast throws ClassCastException.
      return new CoordinatorTabsBinding((CoordinatorLayout) rootView, binding_toolbarBinding,
          tabLayout, toolbar, pager);
    }
    // id still holds the first id whose lookup returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
