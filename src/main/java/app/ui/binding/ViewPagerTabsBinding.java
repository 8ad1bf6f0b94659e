/*
 * Binds the viewPagerTabs layout: a LinearLayout root with an included header, a ViewPager2, a
 * TabLayout and a Toolbar. bind wraps the header with HeaderSectionBinding.bind, then checks the
 * pager, the tab layout and the toolbar in that order. It throws at the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.resources.R;

public final class ViewPagerTabsBinding implements ViewBinding {
  private final LinearLayout root;

  public final Toolbar toolbar2;

  public final ViewPager2 pager;

  public final HeaderSectionBinding headerBinding;

  public final TabLayout tabLayout;

  private ViewPagerTabsBinding(@NonNull LinearLayout root,
      @NonNull HeaderSectionBinding headerBinding, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar2) {
    this.root = root;
    this.toolbar2 = toolbar2;
    this.pager = pager;
    this.headerBinding = headerBinding;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewPagerTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPagerTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.viewPagerTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerTabsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.includedHeader;
      // The included header is bound at once, so its own required children are checked, and can
      // throw, before the pager, tab layout and toolbar. Its root must be a RelativeLayout for
      // HeaderSectionBinding's cast.
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      HeaderSectionBinding binding_headerBinding = HeaderSectionBinding.bind(headerBinding);

      // Here the pager is checked before the tab layout, the reverse of PagerTabsBinding, so with
      // both missing the message names viewPagerTabsPager.
      id = R.id.viewPagerTabsPager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.viewPagerTabsTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPagerTabsToolbar;
      Toolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ViewPagerTabsBinding((LinearLayout) rootView, binding_headerBinding, pager,
          tabLayout, toolbar2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
