/*
 * Binds the profile_menu layout: an image, an inner FrameLayout, a text, a MenuUserProfileView and
 * a ScrollView under a FrameLayout root. inflate builds the tree and hands the root to bind. bind
 * checks five IDs in a fixed order and throws at the first one that is absent. The root doubles as
 * menuLayout, so that field equals getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbenor.migraineapp.view.widget.MenuUserProfileView;

import app.resources.R;

public final class ProfileMenuBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ImageView menuImage;

    public final FrameLayout menuContent;

    public final TextView menuText;

    public final MenuUserProfileView menuUserProfile;

    /**
     * Holds the root itself, because bind passes the same FrameLayout for rootView and menuLayout.
     */
    public final FrameLayout menuLayout;

    public final ScrollView menuScroll;

    /**
     * Passes no parent, so the root stays detached.
     */
    public static ProfileMenuBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ProfileMenuBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.profile_menu, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The three FrameLayout parameters are told apart only by position: bind passes the root first
     * and last, and the found menu_content second.
     */
    private ProfileMenuBinding(FrameLayout frameLayout, ImageView imageView,
            FrameLayout frameLayout2, TextView textView, MenuUserProfileView menuUserProfileView,
            FrameLayout frameLayout3, ScrollView scrollView) {
        this.rootView = frameLayout;
        this.menuImage = imageView;
        this.menuContent = frameLayout2;
        this.menuText = textView;
        this.menuUserProfile = menuUserProfileView;
        this.menuLayout = frameLayout3;
        this.menuScroll = scrollView;
    }

    public static ProfileMenuBinding bind(View view) {
        int id = R.id.menu_image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.menu_content;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
                id = R.id.menu_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.menu_user_profile;
                    MenuUserProfileView menuUserProfileView = (MenuUserProfileView) ViewBindings.findChildViewById(view, id);
                    if (menuUserProfileView != null) {
                        // The root is cast before menu_scroll is searched. Once the first four
                        // views are found, a root that is not a FrameLayout throws
                        // ClassCastException here, even if menu_scroll is missing.
                        FrameLayout frameLayout2 = (FrameLayout) view;
                        id = R.id.menu_scroll;
                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                        if (scrollView != null) {
                            return new ProfileMenuBinding(frameLayout2, imageView, frameLayout, textView, menuUserProfileView, frameLayout2, scrollView);
                        }
                    }
                }
            }
        }
        // id names the lookup that failed. For example, if menu_text is missing, menu_user_profile
        // and menu_scroll are never searched and the message names menu_text.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root, which is the same object as menuLayout.
     */
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
