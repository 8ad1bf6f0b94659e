/*
 * Binds the progress_overlay layout, whose root is a ConstraintLayout. inflate builds the tree,
 * and bind looks up nine children by id in a fixed order, stopping at the first one missing, then
 * hands them with the root to the private constructor. The root appears both as the private
 * rootView and as the public overlayRoot, which is the same object.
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
import resources.R;

public final class ProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as View, so the backdrop may be any widget type.
   */
  @NonNull
  public final View progressBackdrop;

  @NonNull
  public final ConstraintLayout overlayRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final FrameLayout centerFrame;

  @NonNull
  public final ImageView centerImage;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final TextView progressText;

  private ProgressOverlayBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final View progressBackdrop,
      @NonNull final ConstraintLayout overlayRoot, @NonNull final ProgressBar progressBar,
      @NonNull final FrameLayout leftFrame, @NonNull final ImageView leftImage,
      @NonNull final FrameLayout centerFrame, @NonNull final ImageView centerImage,
      @NonNull final FrameLayout rightFrame,
      @NonNull final ImageView rightImage, @NonNull final TextView progressText) {
    this.rootView = rootView;
    this.progressBackdrop = progressBackdrop;
    this.overlayRoot = overlayRoot;
    this.progressBar = progressBar;
    this.leftFrame = leftFrame;
    this.leftImage = leftImage;
    this.centerFrame = centerFrame;
    this.centerImage = centerImage;
    this.rightFrame = rightFrame;
    this.rightImage = rightImage;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // inflate with false returns the layout's own root for bind; attachment is done separately by
    // addView and needs a non-null parent.
    final View root = inflater.inflate(R.layout.progress_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressOverlayBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // A break from any check leaves id set to the lookup that failed, and control jumps past the
    // return to the throw; e.g. with progress_bar present but left_frame absent, the message names
    // left_frame.
    missingId: {
      id = R.id.progress_backdrop;
      final View progressBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (progressBackdrop == null) {
        break missingId;
      }

      // Cast after the first lookup, so a missing progress_backdrop is reported before a root of
      // the wrong type causes a ClassCastException.
      final ConstraintLayout overlayRoot = (ConstraintLayout) rootView;

      id = R.id.progress_bar;
      // The generic lookup casts at this assignment: a view with the progress_bar id that is not a
      // ProgressBar throws a ClassCastException instead of the missing-view exception.
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.left_frame;
      final FrameLayout leftFrame = ViewBindings.findChildViewById(rootView, id);
      if (leftFrame == null) {
        break missingId;
      }

      id = R.id.left_image;
      final ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = R.id.center_frame;
      final FrameLayout centerFrame = ViewBindings.findChildViewById(rootView, id);
      if (centerFrame == null) {
        break missingId;
      }

      id = R.id.center_image;
      final ImageView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = R.id.right_frame;
      final FrameLayout rightFrame = ViewBindings.findChildViewById(rootView, id);
      if (rightFrame == null) {
        break missingId;
      }

      id = R.id.right_image;
      final ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.progress_text;
      final TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // overlayRoot and this cast are the same root, passed as two arguments.
      return new ProgressOverlayBinding((ConstraintLayout) rootView, progressBackdrop, overlayRoot,
          progressBar, leftFrame, leftImage, centerFrame, centerImage, rightFrame, rightImage,
          progressText);
    }
    // getResourceName yields the id's full resource name for the message; an id unknown to these
    // resources would instead raise Resources.NotFoundException.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
