/*
 * Holds the views of the features layout, including a nested FeaturesActionBarBinding. bind finds
 * the toolbar, the action bar root, the tabs and the pager by id, in that order. The first missing
 * id is named in a NullPointerException, and the nested bind may throw its own exception for ids
 * inside the action bar.
 */
package common.framework.android.databinding;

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
 * Binding for features: toolbar with its action bar, tabs and pager.
 */
public final class FeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound over the view with id action_bar_layout, not over this root.
   */
  @NonNull
  public final FeaturesActionBarBinding actionBarLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final HLViewPager viewPager;

  private FeaturesBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull FeaturesActionBarBinding actionBarLayout, @NonNull TabLayout tabLayout, @NonNull HLViewPager viewPager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.actionBarLayout = actionBarLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeaturesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached during inflation, so bind receives this layout's root; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeaturesBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, control leaves this block with id set to the missing view's id.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.action_bar_layout;
      View actionBarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (actionBarLayoutView == null) {
        break missingId;
      }
      // Searches only under actionBarLayoutView, so im_actionbar_backaction and title_view must
      // sit inside it; a missing one is reported by that nested bind.
      FeaturesActionBarBinding actionBarLayout = FeaturesActionBarBinding.bind(actionBarLayoutView);

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      HLViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FeaturesBinding((LinearLayout) rootView, toolbar, actionBarLayout, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
