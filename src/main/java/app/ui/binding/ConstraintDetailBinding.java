/*
 * Wraps the view tree of the constraintDetail layout in a typed holder. inflate builds the tree,
 * and bind looks up each required child by id. bind stops at the first child that is absent and
 * throws; otherwise it passes all nine children to the private constructor. The constructor also
 * resolves three further children straight from the root by id. Callers reach the views through
 * the public final fields and reach the ConstraintLayout root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import app.resources.R;

public final class ConstraintDetailBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final FrameLayout container;

  public final ImageView imageView;

  public final TextView detailView;

  public final MaterialButton button;

  public final TextView footerView;

  public final TextView statusView;

  public final TextView subtitleView;

  public final TextView titleView;

  public final TextView valueView;

  /**
   * This field and the two below are filled inside the constructor by searching root, not passed
   * in by bind, so bind's missing-view check does not cover them.
   */
  @NonNull
  public final android.widget.Button buttonShareLocation;

  @NonNull
  public final android.widget.TextView location;

  @NonNull
  public final android.widget.LinearLayout locationContainer;

  private ConstraintDetailBinding(@NonNull ConstraintLayout root, @NonNull ImageView imageView,
      @NonNull MaterialButton button, @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull TextView detailView, @NonNull TextView valueView, @NonNull FrameLayout container,
      @NonNull TextView footerView, @NonNull TextView statusView) {
    this.root = root;
    this.imageView = imageView;
    this.button = button;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
    this.valueView = valueView;
    this.container = container;
    this.footerView = footerView;
    this.statusView = statusView;
    // A view found under one of these ids but of a different class makes its cast throw
    // ClassCastException while the binding is being built.
    this.buttonShareLocation = (android.widget.Button) ViewBindings.findChildViewById(root, R.id.button_share_location);
    this.location = (android.widget.TextView) ViewBindings.findChildViewById(root, R.id.location);
    this.locationContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(root, R.id.location_container);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConstraintDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params derived from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params from
    // it, and attaching is done separately below. attachToParent true with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.constraintDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintDetailBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    // Each lookup stores its id in id before searching, so when a break leaves the block, id holds
    // the first missing view's id. For example, if the image is found but constraintDetailButton
    // is absent, the message names the button entry and no later view is looked up.
    missingId: {
      id = R.id.constraintDetailImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.constraintDetailButton;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.constraintDetailTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.constraintDetailSubtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.constraintDetailText;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.constraintDetailValue;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.constraintDetailContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.constraintDetailFooter;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.constraintDetailStatus;
      TextView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new ConstraintDetailBinding((ConstraintLayout) rootView, imageView, button, titleView,
          subtitleView, detailView, valueView, container, footerView, statusView);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
