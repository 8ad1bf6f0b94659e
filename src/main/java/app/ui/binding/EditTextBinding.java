/*
 * Wraps a layout whose root is the EditText itself. bind casts the root without any child lookup,
 * so root and editText hold the same object.
 */
package app.ui.binding;

import res.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * View binding for a layout whose root view is a single EditText.
 */
public final class EditTextBinding implements androidx.viewbinding.ViewBinding {
    private final EditText root;

    public final EditText editText;

    public static EditTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EditTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.editTextField, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EditTextBinding bind(View rootView) {
        // A null root fails here with the message rootView rather than in the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not an EditText throws ClassCastException.
        EditText editText = (EditText) rootView;
        return new EditTextBinding(editText, editText);
    }

    private EditTextBinding(EditText root, EditText editText) {
        this.root = root;
        this.editText = editText;
    }

    @Override
    public EditText getRoot() {
        return root;
    }
}
