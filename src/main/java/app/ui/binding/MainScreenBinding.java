/*
 * Binds the main screen layout, rooted in a FrameLayout, to fourteen typed references: a top bar,
 * buttons, an avatar image, a list, several text views, a footer and a nested HlCard binding for
 * the search bar. Both inflate overloads lead into bind, which walks the IDs in a fixed order. It
 * either returns a fully populated instance or throws on the first missing view. The search bar is
 * the one child not stored as a raw view; it is found as a plain View and then passed to
 * HlCard.bind.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding implements ViewBinding {
    private final FrameLayout root;

    public final LinearLayout header;

    public final MaterialButton primaryButton;

    /**
     * Holds a nested binding rather than a view; its contents come from HlCard.bind applied to the
     * view with ID searchBar.
     */
    public final HlCard searchBar;

    public final Button leftButton;

    public final Button rightButton;

    /**
     * Filled from the view with ID icon, not from an ID named avatar.
     */
    public final ImageView avatar;

    /**
     * Filled from the view with ID separator, not divider.
     */
    public final View divider;

    public final TextView nameText;

    public final RecyclerView items;

    public final TextView countText;

    public final LinearLayout footer;

    public final ImageView badge;

    public final TextView statusText;

    /**
     * Filled from the view with ID title, so the field name does not match the ID.
     */
    public final TextView hintText;

    public static MainScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The inflater receives parent only to build layout parameters; attaching is left to the
        // explicit addView below, and with attachToParent true a null parent throws there.
        View root = inflater.inflate(R.layout.mainScreen, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }



    private MainScreenBinding(FrameLayout root, LinearLayout header,
            MaterialButton primaryButton, HlCard searchBar,
            Button leftButton, Button rightButton, ImageView avatar,
            View divider, TextView nameText, RecyclerView items,
            TextView countText, LinearLayout footer, ImageView badge,
            TextView statusText, TextView hintText) {
        this.root = root;
        this.header = header;
        this.primaryButton = primaryButton;
        this.searchBar = searchBar;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.avatar = avatar;
        this.divider = divider;
        this.nameText = nameText;
        this.items = items;
        this.countText = countText;
        this.footer = footer;
        this.badge = badge;
        this.statusText = statusText;
        this.hintText = hintText;
    }

    public static MainScreenBinding bind(View rootView) {
        int id;
        missingId: {
            // The header field is looked up under topBar; each step stores its ID in id first, so
            // a break leaves id on the lookup that failed.
            id = R.id.topBar;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) { break missingId; }

            id = R.id.primaryButton;
            MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) { break missingId; }

            id = R.id.searchBar;
            // Found as an untyped View because it is handed to HlCard.bind rather than stored
            // directly; a null here breaks out before HlCard.bind runs, so that method only
            // receives a present view.
            View searchBarView = ViewBindings.findChildViewById(rootView, id);
            if (searchBarView == null) { break missingId; }
            HlCard searchBar = HlCard.bind(searchBarView);

            id = R.id.leftButton;
            Button leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) { break missingId; }

            id = R.id.rightButton;
            Button rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) { break missingId; }

            id = R.id.icon;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) { break missingId; }

            id = R.id.separator;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) { break missingId; }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) { break missingId; }

            id = R.id.items;
            RecyclerView items = ViewBindings.findChildViewById(rootView, id);
            if (items == null) { break missingId; }

            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) { break missingId; }

            id = R.id.footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) { break missingId; }

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) { break missingId; }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) { break missingId; }

            id = R.id.title;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) { break missingId; }

            // All fourteen children were found, and the root must be a FrameLayout for this cast
            // to succeed.
            return new MainScreenBinding((FrameLayout) rootView, header, primaryButton, searchBar, leftButton, rightButton, avatar, divider, nameText, items, countText, footer, badge, statusText, hintText);
        }
        // If badge is absent, for example, every earlier lookup has passed and id equals
        // R.id.badge, so the message ends with that resource's full name; statusText and title are
        // never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
