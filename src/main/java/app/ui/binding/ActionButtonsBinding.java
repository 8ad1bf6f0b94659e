/*
 * Provides typed access to the two buttons and five text views of the R.layout.actionButtons
 * layout. A caller can use inflate, which creates the layout, optionally adds it to a parent and
 * then passes the root to bind, or it can call bind on a root it already has. bind looks up the
 * seven views in a fixed order and builds the binding only if all of them are found; otherwise it
 * throws for the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * View binding for action buttons and status text.
 */
public final class ActionButtonsBinding implements ViewBinding {

  /**
   * Root of the R.layout.actionButtons layout. It is exposed only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final Button primaryButton;

  public final Button secondaryButton;

  public final TextView titleText;

  public final TextView bodyText;

  public final TextView captionText;

  public final TextView footerText;

  public final TextView statusText;

  private ActionButtonsBinding(
      ConstraintLayout rootView, Button primaryButton, Button secondaryButton,
      TextView titleText, TextView bodyText, TextView captionText,
      TextView footerText, TextView statusText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.captionText = captionText;
    this.footerText = footerText;
    this.statusText = statusText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActionButtonsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActionButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent goes to the inflater only so the root gets layout params that match it. Attaching
    // is done by addView below, and with attachToParent true a null parent fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.actionButtons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActionButtonsBinding bind(View rootView) {
    int id;
    // Each step writes the ID into id before its lookup, so leaving this block leaves id on the
    // first view not found. For example, if both buttons are found but R.id.actionTitle is not,
    // the later lookups are skipped and the message names actionTitle.
    missingId: {
      id = R.id.actionPrimaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.actionSecondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.actionTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.actionBody;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.actionCaption;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.actionFooter;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.actionStatus;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException, not with the missing-view error.
      return new ActionButtonsBinding((ConstraintLayout) rootView, primaryButton, secondaryButton,
          titleText, bodyText, captionText, footerText, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
