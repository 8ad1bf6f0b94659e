/*
 * Binds a FrameLayout-rooted layout that contains two LinearLayout panels and an inner FrameLayout
 * container. inflate produces the root and defers to bind. bind resolves leftPanel, rightPanel and
 * container in that order and constructs the binding only when all three exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SplitLayoutBinding implements ViewBinding {
    private final FrameLayout root;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    /**
     * A FrameLayout found among the root's descendants, so it is a different object from the
     * FrameLayout returned by getRoot.
     */
    public final FrameLayout container;

    public static SplitLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SplitLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching so layout parameters are derived from it;
        // attachToParent then adds the root explicitly, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.splitLayout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private SplitLayoutBinding(FrameLayout root, LinearLayout leftPanel,
            LinearLayout rightPanel, FrameLayout container) {
        this.root = root;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.container = container;
    }

    public static SplitLayoutBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.leftPanel;
            LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) { break missingId; }

            id = R.id.rightPanel;
            LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) { break missingId; }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) { break missingId; }

            return new SplitLayoutBinding((FrameLayout) rootView, leftPanel, rightPanel, container);
        }
        // Reached only by a break, with id holding whichever of the three IDs was searched last
        // and came back null; its resource name goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
