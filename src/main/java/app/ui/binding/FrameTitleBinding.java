/*
 * Binds the frame_title layout. bind requires one TextView, title_text, under the FrameLayout
 * root, and the constructor separately looks up message_text without checking it. inflate builds
 * the tree and passes its root to bind.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class FrameTitleBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextView titleText;

    /**
     * Passes no parent, so the root stays detached and gets no parent layout parameters.
     */
    public static FrameTitleBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FrameTitleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // The parent supplies layout parameters only. The view is attached by the addView below,
        // only when attachToParent is true, and viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.frame_title, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

  /**
   * bind does not check this field. The constructor fills it from the root, so a layout without
   * message_text still binds.
   */
  @NonNull
  public final android.widget.TextView messageText;

    private FrameTitleBinding(FrameLayout frameLayout, TextView textView) {
        this.rootView = frameLayout;
        this.titleText = textView;
    this.messageText = (android.widget.TextView) ViewBindings.findChildViewById(frameLayout, R.id.message_text);
    }

    /**
     * Only title_text decides success: if it is missing, bind throws with its name, and if it is
     * found, bind goes straight to construction.
     */
    public static FrameTitleBinding bind(View view) {
        int id = R.id.title_text;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            return new FrameTitleBinding((FrameLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
