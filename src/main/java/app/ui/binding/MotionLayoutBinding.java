/*
 * Binds the motion_layout layout, whose root is a MotionLayout. inflate creates the view tree and
 * passes its root to bind, which resolves fifteen children by id in sequence and then calls the
 * private constructor with all of them plus the root. The root is held twice, privately as
 * rootView for getRoot and publicly as motionRoot, and both refer to the same object. Any missing
 * child stops bind with a NullPointerException naming that child's resource, so a constructed
 * binding has every child field set from a successful lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import resources.R;

public final class MotionLayoutBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final FrameLayout headerFrame;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final FrameLayout badgeFrame;

  /**
   * Typed as plain View, so any widget carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final MotionLayout motionRoot;

  @NonNull
  public final ImageView startImage;

  @NonNull
  public final ImageView endImage;

  @NonNull
  public final FrameLayout mediaFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Only stores references; all lookups and checks happen in bind, which is the only caller of
   * this private constructor.
   */
  private MotionLayoutBinding(@NonNull final MotionLayout rootView,
      @NonNull final FrameLayout headerFrame,
      @NonNull final ImageView headerImage, @NonNull final ImageView headerIcon,
      @NonNull final TextView headerText,
      @NonNull final FrameLayout badgeFrame, @NonNull final View divider,
      @NonNull final ConstraintLayout contentLayout, @NonNull final MotionLayout motionRoot,
      @NonNull final ImageView startImage, @NonNull final ImageView endImage,
      @NonNull final FrameLayout mediaFrame,
      @NonNull final FrameLayout overlayFrame, @NonNull final LinearLayout controlsLayout,
      @NonNull final TextView subtitleText,
      @NonNull final TextView titleText, @NonNull final LinearLayout titleLayout) {
    this.rootView = rootView;
    this.headerFrame = headerFrame;
    this.headerImage = headerImage;
    this.headerIcon = headerIcon;
    this.headerText = headerText;
    this.badgeFrame = badgeFrame;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.motionRoot = motionRoot;
    this.startImage = startImage;
    this.endImage = endImage;
    this.mediaFrame = mediaFrame;
    this.overlayFrame = overlayFrame;
    this.controlsLayout = controlsLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MotionLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MotionLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false keeps the inflated root as the return value instead of parent, while parent still
    // supplies layout params; with attachToParent true and a null parent, the addView call throws.
    final View root = inflater.inflate(R.layout.motion_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MotionLayoutBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // The fifteen child lookups run in a fixed order and stop at the first missing view.
    // Reordering them changes which id is reported when several are absent.
    missingId: {
      id = R.id.header_frame;
      // findChildViewById is generic, so the result is cast to FrameLayout at this assignment; a
      // view with this id but another class fails with a ClassCastException rather than the
      // missing-view message.
      final FrameLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
        break missingId;
      }

      id = R.id.header_image;
      final ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.header_icon;
      final ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.header_text;
      final TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.badge_frame;
      final FrameLayout badgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (badgeFrame == null) {
        break missingId;
      }

      id = R.id.divider;
      final View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.content_layout;
      final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root cast sits between lookups: a root that is not a MotionLayout is reported only
      // after the first seven children were found, and a missing child among those seven is
      // reported first.
      final MotionLayout motionRoot = (MotionLayout) rootView;

      id = R.id.start_image;
      final ImageView startImage = ViewBindings.findChildViewById(rootView, id);
      if (startImage == null) {
        break missingId;
      }

      id = R.id.end_image;
      final ImageView endImage = ViewBindings.findChildViewById(rootView, id);
      if (endImage == null) {
        break missingId;
      }

      id = R.id.media_frame;
      final FrameLayout mediaFrame = ViewBindings.findChildViewById(rootView, id);
      if (mediaFrame == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      final FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      final LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.title_layout;
      final LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      // Last lookup; when title_layout is absent but the fourteen before it exist, the message
      // names title_layout.
      if (titleLayout == null) {
        break missingId;
      }

      // This cast repeats the one for motionRoot, so both arguments refer to the same
      // MotionLayout.
      return new MotionLayoutBinding((MotionLayout) rootView, headerFrame, headerImage, headerIcon,
          headerText, badgeFrame, divider, contentLayout, motionRoot, startImage, endImage,
          mediaFrame, overlayFrame, controlsLayout, subtitleText, titleText, titleLayout);
    }
    // Reached only by a break; getResourceName turns the int id into a readable name of the form
    // package:type/entry, and it throws Resources.NotFoundException if the id is unknown to the
    // root's resources.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
