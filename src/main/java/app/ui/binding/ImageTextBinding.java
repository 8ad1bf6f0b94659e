/*
 * Wraps the image-and-text layout, whose LinearLayout root is exposed both through getRoot and as
 * the content field. bind requires the icon and label children and throws NullPointerException
 * naming the first absent id; the constructor only stores the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ImageTextBinding implements ViewBinding {
    private final LinearLayout root;

    public final ImageView icon;

    /**
     * The same object as the root: bind assigns the root view itself instead of looking up a
     * child.
     */
    public final LinearLayout content;

    public final TextView label;

    public static ImageTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        final View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private ImageTextBinding(LinearLayout root, ImageView icon, LinearLayout content,
            TextView label) {
        this.root = root;
        this.icon = icon;
        this.content = content;
        this.label = label;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ImageTextBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // There is no lookup and id does not change here, so this step can't trigger the
            // missing-view error. A root that is not a LinearLayout fails with ClassCastException
            // instead.
            LinearLayout content = (LinearLayout) rootView;

            id = R.id.label;
            TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // rootView is passed twice, once as root and once as content.
            return new ImageTextBinding((LinearLayout) rootView, icon, content, label);
        }
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
