/*
 * Wraps the action_bar layout so callers reach its views through typed fields. Creation runs
 * inflate, then bind, then the private constructor. bind resolves six views and stops at the first
 * absent one. The constructor then resolves seven more against root, each through requireNonNull,
 * so a binding exists only when all thirteen views were found. Every field is final and set once,
 * and the binding keeps no state beyond these view references.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ActionBarBinding implements ViewBinding {
  private final LinearLayout root;

  public final TextView caption;

  public final FrameLayout container;

  public final Button negativeButton;

  public final Button positiveButton;

  public final ImageView icon;

  public final TextView subtitle;

  @NonNull
  public final android.widget.TextView body;

  @NonNull
  public final android.widget.Button buttonClose;

  @NonNull
  public final android.widget.Button buttonLeft;

  @NonNull
  public final android.widget.Button buttonRight;

  @NonNull
  public final android.widget.ImageView iconImage;

  @NonNull
  public final android.widget.ImageView image;

  @NonNull
  public final android.widget.TextView title;

  private ActionBarBinding(LinearLayout root, TextView caption,
          FrameLayout container, Button negativeButton,
          Button positiveButton, ImageView icon, TextView subtitle) {
    this.root = root;
    this.caption = caption;
    this.container = container;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.icon = icon;
    this.subtitle = subtitle;
    // These lookups run top to bottom, so the first absent id here is the one reported. The
    // NullPointerException carries a short message such as Missing required view: body, not the
    // full resource name that bind reports.
    this.body = Objects.requireNonNull((android.widget.TextView) ViewBindings.findChildViewById(root, R.id.body), "Missing required view: body");
    this.buttonClose = Objects.requireNonNull((android.widget.Button) ViewBindings.findChildViewById(root, R.id.button_close), "Missing required view: button_close");
    this.buttonLeft = Objects.requireNonNull((android.widget.Button) ViewBindings.findChildViewById(root, R.id.button_left), "Missing required view: button_left");
    this.buttonRight = Objects.requireNonNull((android.widget.Button) ViewBindings.findChildViewById(root, R.id.button_right), "Missing required view: button_right");
    this.iconImage = Objects.requireNonNull((android.widget.ImageView) ViewBindings.findChildViewById(root, R.id.icon_image), "Missing required view: icon_image");
    this.image = Objects.requireNonNull((android.widget.ImageView) ViewBindings.findChildViewById(root, R.id.image), "Missing required view: image");
    this.title = Objects.requireNonNull((android.widget.TextView) ViewBindings.findChildViewById(root, R.id.title), "Missing required view: title");
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static ActionBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * false is always passed to the inflater, so parent only supplies layout parameters, and the
   * view is added by hand when attachToParent is true. parent must be non-null in that case; a
   * null parent with false is allowed, as the one-argument overload shows.
   */
  public static ActionBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup assigns id before searching, so when a break leaves the missingId block, id still
   * holds the id that was not found. Example: if action_bar_caption and action_bar_container are
   * present but negative_button is absent, the block exits at the third check and the exception
   * names negative_button's full resource name. rootView must be a LinearLayout, or the cast on
   * success throws ClassCastException.
   */
  public static ActionBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.action_bar_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.action_bar_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.action_bar_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new ActionBarBinding((LinearLayout) rootView, caption, container, negativeButton,
          positiveButton, icon, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
