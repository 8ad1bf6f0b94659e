/*
 * Binds the message layout, whose root is itself a TextView. bind therefore needs no child lookups
 * and only checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resources.R;

public final class MessageBinding implements ViewBinding {
    @NonNull
    public final TextView messageText;

    @NonNull
    private final TextView rootText;

    private MessageBinding(@NonNull TextView rootText, @NonNull TextView messageText) {
        this.rootText = rootText;
        this.messageText = messageText;
    }

    @NonNull
    public static MessageBinding bind(@NonNull View rootView) {
        // This explicit check gives a NullPointerException that names rootView, before the cast is
        // attempted.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Both fields refer to the same root view. No lookup by id is made, so the root's own id
        // is never checked, only its class.
        TextView messageText = (TextView) rootView;
        return new MessageBinding((TextView) rootView, messageText);
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.message, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return rootText;
    }
}
