/*
 * View binding for a layout whose root is itself a BalloonAnchorOverlayView. inflate builds the
 * view from layout resource g0_2.b and passes it to bind, which casts the root and wraps it. The
 * same root object is held twice: as the private root that getRoot returns, and as the public
 * balloonOverlayAnchorView field.
 */
package balloon.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.skydoves.balloon.g0_2;
import com.skydoves.balloon.overlay.BalloonAnchorOverlayView;

public final class BalloonAnchorOverlayBinding implements ViewBinding {
    @NonNull
    private final BalloonAnchorOverlayView rootView;

    @NonNull
    public final BalloonAnchorOverlayView balloonOverlayAnchorView;

    private BalloonAnchorOverlayBinding(@NonNull BalloonAnchorOverlayView rootView,
        @NonNull BalloonAnchorOverlayView balloonOverlayAnchorView) {
        this.rootView = rootView;
        this.balloonOverlayAnchorView = balloonOverlayAnchorView;
    }

    @Override
    @NonNull
    public BalloonAnchorOverlayView getRoot() {
        return rootView;
    }

    @NonNull
    public static BalloonAnchorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BalloonAnchorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false so that the call returns the inflated
        // root, which bind needs; parent is still passed so layout params can come from it. When
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(g0_2.b, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BalloonAnchorOverlayBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup is needed because the root is the anchor view; a root of any other type
        // fails here with a ClassCastException.
        BalloonAnchorOverlayView balloonOverlayAnchorView = (BalloonAnchorOverlayView) rootView;

        return new BalloonAnchorOverlayBinding((BalloonAnchorOverlayView) rootView,
            balloonOverlayAnchorView);
    }
}
