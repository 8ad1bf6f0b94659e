/*
 * Binds the shimmerLoading layout: a ConstraintLayout root with a title, three images, a frame, a
 * progress bar, a ShimmerFrameLayout and a caption. bind looks up all eight children in a fixed
 * order and throws a NullPointerException naming the first one absent. Otherwise they go to the
 * private constructor, and callers reach each view through its public final field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import app.resources.R;

public final class ShimmerLoadingBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ImageView badgeView;

  public final TextView captionView;

  public final FrameLayout frameContainer;

  public final ImageView iconView;

  public final ProgressBar progressBar;

  /**
   * findChildViewById takes its result type from this variable, so a view of another class under
   * shimmerContainer fails with ClassCastException at the assignment in bind.
   */
  public final ShimmerFrameLayout shimmerView;

  public final TextView titleView;

  public final ImageView thumbView;

  private ShimmerLoadingBinding(@NonNull ConstraintLayout root, @NonNull TextView titleView,
      @NonNull ImageView iconView, @NonNull ImageView badgeView, @NonNull ImageView thumbView,
      @NonNull FrameLayout frameContainer, @NonNull ProgressBar progressBar,
      @NonNull ShimmerFrameLayout shimmerView, @NonNull TextView captionView) {
    this.root = root;
    this.titleView = titleView;
    this.iconView = iconView;
    this.badgeView = badgeView;
    this.thumbView = thumbView;
    this.frameContainer = frameContainer;
    this.progressBar = progressBar;
    this.shimmerView = shimmerView;
    this.captionView = captionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ShimmerLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.shimmerLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerLoadingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      // The order is title, icon, badge, thumb, frame, progress, shimmer container, caption. For
      // example, if only the progress bar and caption are missing, id holds shimmerProgress when
      // the block is left, and the caption is never searched.
      id = R.id.shimmerTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.shimmerIcon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.shimmerBadge;
      ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = R.id.shimmerThumb;
      ImageView thumbView = ViewBindings.findChildViewById(rootView, id);
      if (thumbView == null) {
        break missingId;
      }

      id = R.id.shimmerFrame;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.shimmerProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shimmerContainer;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.shimmerCaption;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      // Reached only when all eight children are found; the root cast needs a ConstraintLayout.
      return new ShimmerLoadingBinding((ConstraintLayout) rootView, titleView, iconView, badgeView,
          thumbView, frameContainer, progressBar, shimmerView, captionView);
    }
    // id is the first id whose lookup returned null, expanded by getResourceName into its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
