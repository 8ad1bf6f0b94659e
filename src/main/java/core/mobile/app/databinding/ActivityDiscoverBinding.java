/*
 * Binds the activity_discover layout: toolbar, a nested DiscoverActionBarBinding, tabs and pager.
 * bind looks them up by id in that order and names the first missing one in a
 * NullPointerException. The nested bind throws its own exception for ids inside the action bar.
 */
package core.mobile.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.view.util.HLViewPager;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for activity_discover: toolbar with its action bar, tabs and pager.
 */
public final class ActivityDiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound over the view with id action_bar, so its back button and title are searched for only
   * there.
   */
  @NonNull
  public final DiscoverActionBarBinding actionBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final HLViewPager viewPager;

  private ActivityDiscoverBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull DiscoverActionBarBinding actionBar, @NonNull TabLayout tabLayout, @NonNull HLViewPager viewPager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.actionBar = actionBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached while inflating, so bind gets this layout's root; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscoverBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id holding the missing view's id.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.action_bar;
      View actionBarView = ViewBindings.findChildViewById(rootView, id);
      if (actionBarView == null) {
        break missingId;
      }
      // Throws from inside DiscoverActionBarBinding, naming im_actionbar_backaction or title,
      // before the tabs and pager are checked.
      DiscoverActionBarBinding actionBar = DiscoverActionBarBinding.bind(actionBarView);

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The view with this id must be an HLViewPager or a subclass, or the assignment throws
      // ClassCastException.
      HLViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ActivityDiscoverBinding((LinearLayout) rootView, toolbar, actionBar, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
