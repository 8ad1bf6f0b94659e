/*
 * Binds the frame_caption layout, whose FrameLayout root holds one required TextView. inflate
 * builds the tree, and bind checks for caption_text before creating the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class FrameCaptionBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextView captionText;

    /**
     * Passes no parent, so the root has no parent layout parameters and stays detached.
     */
    public static FrameCaptionBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FrameCaptionBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.frame_caption, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    private FrameCaptionBinding(FrameLayout frameLayout, TextView textView) {
        this.rootView = frameLayout;
        this.captionText = textView;
    }

    /**
     * There is only one lookup, so the error message can only name caption_text. The root is cast
     * to FrameLayout only when the TextView is found.
     */
    public static FrameCaptionBinding bind(View view) {
        int id = R.id.caption_text;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            return new FrameCaptionBinding((FrameLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that bind received.
     */
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
