/*
 * Binds the recycler_panel layout, whose root is a ConstraintLayout. bind requires eleven children
 * (three buttons, two images, four texts, a LinearLayout and a RecyclerView), found by id in a
 * fixed order and stopping at the first one missing. The constructor then looks up eight more
 * views with no check, so bind treats their ids as optional. inflate builds the layout and passes
 * it to bind, so both creation paths apply the same checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import resources.R;

public final class RecyclerPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final Button neutralButton;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView dialogTitle;

  /**
   * This field and the seven after it are filled in the constructor, not in bind, and a missing id
   * for any of them does not stop binding.
   */
  @NonNull
  public final android.widget.Button buttonClose;

  @NonNull
  public final android.widget.Button buttonGotIt;

  @NonNull
  public final android.widget.Button buttonManagePermission;

  @NonNull
  public final android.widget.Button buttonManageSyncedData;

  @NonNull
  public final android.widget.ImageView imageStatus;

  @NonNull
  public final android.widget.TextView textDescription;

  @NonNull
  public final android.widget.TextView textPrivacyPolicy;

  @NonNull
  public final android.widget.TextView textTitle;

  /**
   * Receives only the eleven required views; the eight others are looked up here from rootView
   * each time a binding is built.
   */
  private RecyclerPanelBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button positiveButton,
      @NonNull final Button neutralButton, @NonNull final Button negativeButton,
      @NonNull final ImageView closeImage,
      @NonNull final ImageView dialogImage, @NonNull final TextView hintText,
      @NonNull final LinearLayout listLayout,
      @NonNull final TextView messageText, @NonNull final RecyclerView recycler,
      @NonNull final TextView emptyText,
      @NonNull final TextView dialogTitle) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.neutralButton = neutralButton;
    this.negativeButton = negativeButton;
    this.closeImage = closeImage;
    this.dialogImage = dialogImage;
    this.hintText = hintText;
    this.listLayout = listLayout;
    this.messageText = messageText;
    this.recycler = recycler;
    this.emptyText = emptyText;
    this.dialogTitle = dialogTitle;
    // Each of these lookups is cast explicitly; a view with this id that is not a Button throws a
    // ClassCastException here, inside the constructor called by bind.
    this.buttonClose = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.button_close);
    this.buttonGotIt = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.button_got_it);
    this.buttonManagePermission = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.button_manage_permission);
    this.buttonManageSyncedData = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.button_manage_synced_data);
    this.imageStatus = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.image_status);
    this.textDescription = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.text_description);
    this.textPrivacyPolicy = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.text_privacy_policy);
    this.textTitle = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.text_title);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerPanelBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerPanelBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // false makes inflate return the layout root rather than parent; parent only provides layout
    // params, and attaching, when requested, is done by addView and needs a non-null parent.
    final View root = inflater.inflate(R.layout.recycler_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerPanelBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // A break from any check skips the return and reaches the throw with id holding that lookup;
    // e.g. when the three buttons and both images exist but hint_text does not, the message names
    // hint_text.
    missingId: {
      id = R.id.positive_button;
      final Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.neutral_button;
      final Button neutralButton = ViewBindings.findChildViewById(rootView, id);
      if (neutralButton == null) {
        break missingId;
      }

      id = R.id.negative_button;
      final Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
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

      id = R.id.hint_text;
      final TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.list_layout;
      final LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.message_text;
      final TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.recycler;
      // The generic lookup casts at this assignment, so a recycler id on a view that is not a
      // RecyclerView throws a ClassCastException rather than the missing-view message.
      final RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.empty_text;
      final TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      final TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all eleven lookups succeed, so any missing child is
      // reported before a wrong root type.
      return new RecyclerPanelBinding((ConstraintLayout) rootView, positiveButton, neutralButton,
          negativeButton, closeImage, dialogImage, hintText, listLayout, messageText, recycler,
          emptyText, dialogTitle);
    }
    // getResourceName gives the failing id's full resource name for the message; an id unknown to
    // these resources raises Resources.NotFoundException instead.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
