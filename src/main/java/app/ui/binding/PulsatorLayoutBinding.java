/*
 * Binds the pulsator_layout layout, whose RelativeLayout root contains a PulsatorLayout from the
 * pulsator4droid library along with an image button, an image and two texts. bind checks six
 * children by id in order and fails on the first one missing; the root itself is also exposed as
 * pulsatorRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import resources.R;

public final class PulsatorLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton pulsatorButton;

  @NonNull
  public final ImageView pulsatorImage;

  @NonNull
  public final RelativeLayout pulsatorContainer;

  /**
   * Typed as the library's PulsatorLayout, so the view with the pulsator id must be that class or
   * a subclass, or else the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final PulsatorLayout pulsator;

  @NonNull
  public final RelativeLayout pulsatorRoot;

  @NonNull
  public final TextView pulsatorText;

  @NonNull
  public final TextView titleText;

  private PulsatorLayoutBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageButton pulsatorButton,
      @NonNull final ImageView pulsatorImage, @NonNull final RelativeLayout pulsatorContainer,
      @NonNull final PulsatorLayout pulsator, @NonNull final RelativeLayout pulsatorRoot,
      @NonNull final TextView pulsatorText, @NonNull final TextView titleText) {
    this.rootView = rootView;
    this.pulsatorButton = pulsatorButton;
    this.pulsatorImage = pulsatorImage;
    this.pulsatorContainer = pulsatorContainer;
    this.pulsator = pulsator;
    this.pulsatorRoot = pulsatorRoot;
    this.pulsatorText = pulsatorText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PulsatorLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PulsatorLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false keeps the returned view as the layout root, not parent; with attachToParent true the
    // root is added by hand, so parent must then be non-null.
    final View root = inflater.inflate(R.layout.pulsator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PulsatorLayoutBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Every break leaves id at the failing lookup; e.g. if pulsator_text is the first missing
    // view, the message names pulsator_text.
    missingId: {
      id = R.id.pulsator_button;
      final ImageButton pulsatorButton = ViewBindings.findChildViewById(rootView, id);
      if (pulsatorButton == null) {
        break missingId;
      }

      id = R.id.pulsator_image;
      final ImageView pulsatorImage = ViewBindings.findChildViewById(rootView, id);
      if (pulsatorImage == null) {
        break missingId;
      }

      id = R.id.pulsator_container;
      final RelativeLayout pulsatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (pulsatorContainer == null) {
        break missingId;
      }

      id = R.id.pulsator;
      final PulsatorLayout pulsator = ViewBindings.findChildViewById(rootView, id);
      if (pulsator == null) {
        break missingId;
      }

      // The root is cast only after four children were found, so a missing one among them is
      // reported before a wrong root type.
      final RelativeLayout pulsatorRoot = (RelativeLayout) rootView;

      id = R.id.pulsator_text;
      final TextView pulsatorText = ViewBindings.findChildViewById(rootView, id);
      if (pulsatorText == null) {
        break missingId;
      }

      // Last required lookup; reaching the return means all six children exist.
      id = R.id.titleText;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // rootView and pulsatorRoot are passed as the same RelativeLayout.
      return new PulsatorLayoutBinding((RelativeLayout) rootView, pulsatorButton, pulsatorImage,
          pulsatorContainer, pulsator, pulsatorRoot, pulsatorText, titleText);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
