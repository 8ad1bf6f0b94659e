/*
 * Binds the constraint_buttons layout, whose root is a ConstraintLayout. inflate creates the
 * layout and passes its top view to bind, which looks up five required children by id and hands
 * them to the private constructor. The constructor also looks up two more buttons with no check,
 * so only the five required ids can make bind fail. A missing required id ends in a
 * NullPointerException that names that id's resource, and a root of another type ends in a
 * ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import resources.R;

public final class ConstraintButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final android.widget.Button button;

  @NonNull
  public final android.widget.Button closeButton;

  /**
   * These two lookups happen here rather than in bind, and their results are stored without a null
   * check, so a layout lacking the button or close_button id still binds.
   */
  private ConstraintButtonsBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button confirmButton, @NonNull final ImageView closeImage,
      @NonNull final ImageView dialogImage,
      @NonNull final TextView messageText, @NonNull final TextView dialogTitle) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.closeImage = closeImage;
    this.dialogImage = dialogImage;
    this.messageText = messageText;
    this.dialogTitle = dialogTitle;
    this.button = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.button);
    this.closeButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.close_button);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintButtonsBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintButtonsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false is passed even when attaching so that inflate returns the layout's own top view, which
    // bind expects, while parent still supplies layout params; attaching is then done by hand, and
    // a true flag with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.constraint_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintButtonsBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Each failed lookup breaks out of this block to the throw below, with id still holding the id
    // just tried; e.g. if confirm_button and close_image exist but dialog_image does not, the
    // message names dialog_image.
    missingId: {
      id = R.id.confirm_button;
      final Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.close_image;
      final ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.dialog_image;
      final ImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      final TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      final TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new ConstraintButtonsBinding((ConstraintLayout) rootView, confirmButton, closeImage,
          dialogImage, messageText, dialogTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
