/*
 * Binds the pagerTabs layout: a LinearLayout root holding an included header, a TabLayout and a
 * ViewPager2. bind wraps the included header with HeaderSectionBinding.bind, then checks the tab
 * layout and the pager. It throws at the first view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.resources.R;

public final class PagerTabsBinding implements ViewBinding {
  private final LinearLayout root;

  public final HeaderSectionBinding headerBinding;

  public final ViewPager2 pager;

  public final TabLayout tabLayout;

  private PagerTabsBinding(@NonNull LinearLayout root, @NonNull HeaderSectionBinding headerBinding,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 pager) {
    this.root = root;
    this.headerBinding = headerBinding;
    this.tabLayout = tabLayout;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PagerTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pagerTabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerTabsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.includedHeader;
      // The included header is fetched as a plain View and bound right away. Its own lookups run,
      // and can throw, before the tab layout and pager are checked. HeaderSectionBinding also
      // requires the header's root to be a RelativeLayout.
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      HeaderSectionBinding binding_headerBinding = HeaderSectionBinding.bind(headerBinding);

      id = R.id.pagerTabsTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.pagerTabsPager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Reached only after the header, tab layout and pager are all found; the root cast needs a
      // LinearLayout.
      return new PagerTabsBinding((LinearLayout) rootView, binding_headerBinding, tabLayout,
          pager);
    }
    // A missing child of the header is reported by HeaderSectionBinding.bind itself, with the
    // header's own id. This message covers only the three ids looked up in this method.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
