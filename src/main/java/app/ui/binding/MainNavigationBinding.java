/*
 * Binds the main_navigation layout: a menu button, two divider views, a BottomNavigationView and a
 * FragmentContainerView, all found under a ConstraintLayout root. inflate builds the tree from the
 * layout and passes the root to bind. bind checks the five IDs in order and throws at the first
 * one that is absent. The root also fills navigationLayout, so that field and getRoot return the
 * same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.resources.R;

public final class MainNavigationBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final AppCompatImageButton menuButton;

    public final View topDivider;

    public final View bottomDivider;

    public final BottomNavigationView bottomNavigation;

    public final FragmentContainerView fragmentContainer;

    /**
     * Set to the root itself, not to a separately found child, because bind passes the root for
     * both constructor arguments.
     */
    public final ConstraintLayout navigationLayout;

    /**
     * Passes no parent, so the root stays detached and gets no parent layout parameters.
     */
    public static MainNavigationBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MainNavigationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Inflated against the parent for layout parameters, then attached only if attachToParent is true. A
        // null viewGroup with attachToParent true throws in addView.
        View root = layoutInflater.inflate(R.layout.main_navigation, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The two plain View parameters share a type, so their order alone decides which becomes
     * topDivider and which becomes bottomDivider.
     */
    private MainNavigationBinding(ConstraintLayout constraintLayout,
            AppCompatImageButton appCompatImageButton, View view, View view2,
            BottomNavigationView bottomNavigationView, FragmentContainerView fragmentContainerView,
            ConstraintLayout constraintLayout2) {
        this.rootView = constraintLayout;
        this.menuButton = appCompatImageButton;
        this.topDivider = view;
        this.bottomDivider = view2;
        this.bottomNavigation = bottomNavigationView;
        this.fragmentContainer = fragmentContainerView;
        this.navigationLayout = constraintLayout2;
    }

    public static MainNavigationBinding bind(View view) {
        // Lookups run in field order, and id is updated before each one. If top_divider is missing,
        // for example, the message names top_divider rather than a later ID.
        int id = R.id.menu_button;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, id);
        if (appCompatImageButton != null) {
            id = R.id.top_divider;
            View topDivider = ViewBindings.findChildViewById(view, id);
            if (topDivider != null) {
                id = R.id.bottom_divider;
                View bottomDivider = ViewBindings.findChildViewById(view, id);
                if (bottomDivider != null) {
                    id = R.id.bottom_navigation;
                    BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewBindings.findChildViewById(view, id);
                    if (bottomNavigationView != null) {
                        id = R.id.fragment_container;
                        FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
                        if (fragmentContainerView != null) {
                            // The cast runs only after all five views are found, so a root of
                            // another type surfaces as ClassCastException rather than as the
                            // missing-view message.
                            ConstraintLayout constraintLayout = (ConstraintLayout) view;
                            return new MainNavigationBinding(constraintLayout, appCompatImageButton, topDivider,
                                    bottomDivider, bottomNavigationView, fragmentContainerView, constraintLayout);
                        }
                    }
                }
            }
        }
        // id holds the ID of the lookup that failed, and getResourceName turns it into a readable
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that bind received, which is the same object as navigationLayout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
