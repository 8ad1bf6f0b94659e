/*
 * Binds the image_pair layout: two ImageViews and a caption TextView under a LinearLayout root.
 * inflate builds the tree and hands the root to bind. bind checks start_image, end_image and
 * image_caption in that order and stops at the first one that is absent.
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

import app.resources.R;

public final class ImagePairBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView startImage;

    public final ImageView endImage;

    public final TextView imageCaption;

    /**
     * Passes no parent, so the root stays detached without parent layout parameters.
     */
    public static ImagePairBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ImagePairBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.image_pair, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The constructor is private. The two ImageView parameters share a type, so their order alone
     * decides which becomes startImage and which becomes endImage.
     */
    private ImagePairBinding(LinearLayout linearLayout, ImageView imageView,
            ImageView imageView2, TextView textView) {
        this.rootView = linearLayout;
        this.startImage = imageView;
        this.endImage = imageView2;
        this.imageCaption = textView;
    }

    /**
     * id tracks the last ID tried. If end_image is missing, image_caption is never searched and
     * the message names end_image.
     */
    public static ImagePairBinding bind(View view) {
        int id = R.id.start_image;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.end_image;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView2 != null) {
                id = R.id.image_caption;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    return new ImagePairBinding((LinearLayout) view, imageView, imageView2, textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that was given to bind.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
