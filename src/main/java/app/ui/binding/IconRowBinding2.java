/*
 * Binds an icon-row layout rooted in a LinearLayout, exposing the icon, the message text and the
 * root itself as content. Inflation delegates to bind, which looks up the two children by ID and
 * throws with the name of the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconRowBinding2 implements ViewBinding {
    private final LinearLayout root;

    public final ImageView icon;

    public final LinearLayout content;

    public final TextView message;

    public static IconRowBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static IconRowBinding2 inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here; attaching, when requested, goes through
        // addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.iconRow, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private IconRowBinding2(LinearLayout root, ImageView icon,
            LinearLayout content, TextView message) {
        this.root = root;
        this.icon = icon;
        this.content = content;
        this.message = message;
    }

    public static IconRowBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = R.id.rowIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) { break missingId; }

            // content is the root itself cast to LinearLayout, not a looked-up child, so content
            // and getRoot() return the same object.
            LinearLayout content = (LinearLayout) rootView;

            id = R.id.rowMessage;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) { break missingId; }

            return new IconRowBinding2((LinearLayout) rootView, icon, content, message);
        }
        // id still holds the ID whose lookup returned null, either rowIcon or rowMessage, so the
        // message names exactly that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
