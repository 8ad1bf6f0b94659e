/*
 * Binds a tabbed layout rooted in a LinearLayout: a TabLayout, a nested ContentBinding and a
 * ViewPager2. bind resolves tabs first, then the tabContent view, which it hands to
 * ContentBinding.bind, then the pager. It throws with the resource name of the first ID not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding implements ViewBinding {
    private final LinearLayout root;

    public final TabLayout tabs;

    /**
     * A nested binding, not a view; it is built from the view with ID tabContent.
     */
    public final ContentBinding content;

    public final ViewPager2 pager;

    public static TabPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TabPagerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflation, and with attachToParent true, parent must not
        // be null.
        View root = inflater.inflate(R.layout.tabPager, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private TabPagerBinding(LinearLayout root, TabLayout tabs,
            ContentBinding content, ViewPager2 pager) {
        this.root = root;
        this.tabs = tabs;
        this.content = content;
        this.pager = pager;
    }

    public static TabPagerBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) { break missingId; }

            id = R.id.tabContent;
            View contentView = ViewBindings.findChildViewById(rootView, id);
            // This null check comes before ContentBinding.bind, so a missing tabContent is
            // reported under its own ID; pager is searched only after the nested binding has been
            // created.
            if (contentView == null) { break missingId; }
            ContentBinding content = ContentBinding.bind(contentView);

            id = R.id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) { break missingId; }

            return new TabPagerBinding((LinearLayout) rootView, tabs, content, pager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
