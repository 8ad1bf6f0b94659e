/*
 * Wraps the empty_state layout, whose root is a FrameLayout holding one required TextView. inflate
 * builds the view tree and passes it to bind, which finds the child or fails at once with the
 * missing id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class EmptyStateBinding implements ViewBinding {
    @NonNull
    public final TextView messageText;

    @NonNull
    private final FrameLayout rootView;

    private EmptyStateBinding(@NonNull FrameLayout rootView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        // The id is kept in a local so that the error path can turn it into a readable resource
        // name with getResourceName instead of reporting a bare integer.
        int id = R.id.message_text;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast assumes the layout's root is a FrameLayout. Any other root class makes this
        // line throw ClassCastException.
        return new EmptyStateBinding((FrameLayout) rootView, messageText);
    }

    @NonNull
    public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params for the root from parent
        // without attaching it. Attaching is done by the next step.
        View root = inflater.inflate(R.layout.empty_state, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
