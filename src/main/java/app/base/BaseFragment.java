package app.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.PageSelectionAware;

/**
 * Base of the tab screens: a pager tells each page when it becomes the one shown to the user
 * (setupLazyLoadedViewPagerListeners), and the host may ask a screen to reset or to refresh.
 */
public abstract class BaseFragment extends PageSelectionAware {

    /** The argument under which instantiate passes the tab's index. */
    public static final String TAB_INDEX = "tabIndex";

    private boolean shownToUser;

    private boolean contentLoaded;

    /**
     * Creates the named fragment class with the tab index in its arguments.
     */
    public static Fragment instantiate(Context context, String className, int tabIndex) {
        Bundle args = new Bundle();
        args.putInt(TAB_INDEX, tabIndex);
        return Fragment.instantiate(context, className, args);
    }

    /**
     * From now on, every page change of the pager tells each BaseFragment the manager holds
     * whether it is the page shown; the page shown at the time of the call is told at once.
     */
    public static void setupLazyLoadedViewPagerListeners(final FragmentManager fragmentManager, final ViewPager pager) {
        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = pager.getAdapter();
                Object current = adapter == null ? null : adapter.instantiateItem(pager, position);
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).setShownToUser(fragment == current);
                    }
                }
            }
        };
        pager.addOnPageChangeListener(listener);
        listener.onPageSelected(pager.getCurrentItem());
    }

    void setShownToUser(boolean shown) {
        if (shown == shownToUser) {
            return;
        }
        shownToUser = shown;
        if (shown) {
            onBecameVisible();
        } else {
            onBecameHidden();
        }
    }

    public boolean isShownToUser() {
        return shownToUser;
    }

    /** Called when this page becomes the one shown to the user. */
    protected void onBecameVisible() {
    }

    /** Called when another page replaces this one as the one shown. */
    protected void onBecameHidden() {
    }

    /**
     * A ViewPager2 page (setupLazyLoadedViewPager2Listeners) sets up its content the first time a
     * page is selected while its view exists.
     */
    @Override
    public void onPageSelected() {
        if (getView() != null && !contentLoaded) {
            contentLoaded = true;
            initContent();
            onLoadComplete();
        }
    }

    /**
     * ViewPager2 resumes only the page shown, so a resumed page is the selected one: this also
     * covers a page the pager made after its host registered the page callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        onPageSelected();
    }

    @Override
    public void onDestroyView() {
        contentLoaded = false;
        super.onDestroyView();
    }

    /** Sets up the screen's content once its view exists. */
    public void initContent() {
    }

    /** Called after initContent. */
    protected void onLoadComplete() {
    }

    /** Asks the screen to return to its first state. */
    public void onReset() {
    }

    /** Asks the screen to load its data again. */
    public void onRefreshRequested() {
    }
}
