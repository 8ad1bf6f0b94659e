/*
 * View binding for balloon layout resource g0_2.a, whose root is a FrameLayout. inflate builds the
 * view tree and passes its root to bind. bind looks up five child views by the ids f0_2.a through
 * f0_2.e and stores them, with the root, in public final fields. The root is exposed twice,
 * through getRoot and through the balloonCard field. If any child is absent, bind fails with a
 * NullPointerException that names the missing id.
 */
package balloon.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.skydoves.balloon.f0_2;
import com.skydoves.balloon.g0_2;
import com.skydoves.balloon.radius.RadiusLayout;
import com.skydoves.balloon.vectortext.VectorTextView;

public final class BalloonLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout balloonCard;

    @NonNull
    public final ImageView contentContainer;

    @NonNull
    public final RadiusLayout iconView;

    @NonNull
    public final FrameLayout overlayContainer;

    @NonNull
    public final VectorTextView textView;

    @NonNull
    public final FrameLayout textContainer;

    private BalloonLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout balloonCard,
        @NonNull ImageView contentContainer, @NonNull RadiusLayout iconView,
        @NonNull FrameLayout overlayContainer, @NonNull VectorTextView textView,
        @NonNull FrameLayout textContainer) {
        this.rootView = rootView;
        this.balloonCard = balloonCard;
        this.contentContainer = contentContainer;
        this.iconView = iconView;
        this.overlayContainer = overlayContainer;
        this.textView = textView;
        this.textContainer = textContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BalloonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BalloonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(g0_2.a, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BalloonLayoutBinding bind(@NonNull View rootView) {
        // The root doubles as balloonCard, so a root that is not a FrameLayout throws
        // ClassCastException before any lookup runs.
        FrameLayout balloonCard = (FrameLayout) rootView;

        int id;
        // Each lookup stores its id in id first, so when a lookup returns null, the break leaves
        // the block with id still naming the missing view. Lookups run in order a, b, c, d, e and
        // stop at the first absent view. For example, if f0_2.c is not found, the error names that
        // id and d and e are never searched.
        missingId: {
            id = f0_2.a;
            ImageView contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = f0_2.b;
            RadiusLayout iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = f0_2.c;
            FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
            if (overlayContainer == null) {
                break missingId;
            }

            id = f0_2.d;
            VectorTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = f0_2.e;
            FrameLayout textContainer = ViewBindings.findChildViewById(rootView, id);
            if (textContainer == null) {
                break missingId;
            }

            return new BalloonLayoutBinding((FrameLayout) rootView, balloonCard, contentContainer,
                iconView, overlayContainer, textView, textContainer);
        }
        // This line is reached only through a break; getResourceName turns the numeric id back
        // into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
