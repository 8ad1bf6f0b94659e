/*
 * Inflates or wraps the flowButtons layout and exposes its views as typed fields. A caller starts
 * at one of the inflate overloads or at bind. inflate creates the view tree and hands its root to
 * bind. bind finds fifteen required views by id in a fixed order and throws at the first one that
 * is absent. Only when all are found does bind call the private constructor, which stores them and
 * then looks up ten more views by other ids from the same root.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FlowButtonsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed as the ConstraintLayout that bind casts rootView to; exposed
   * only through getRoot.
   */
  private final ConstraintLayout rootLayout;

  /**
   * logoImage through cancelButton are each assigned from a lookup in bind that returned non-null,
   * so a constructed binding holds a found view in each of these fifteen fields.
   */
  public final ImageView logoImage;

  public final ConstraintLayout contentLayout;

  public final Flow buttonFlow;

  public final ConstraintLayout footerLayout;

  public final MaterialButton primaryButton;

  public final TextView titleText;

  public final ImageView iconImage;

  public final TextView subtitleText;

  public final TextView detailText;

  public final MaterialButton secondaryButton;

  public final ConstraintLayout actionLayout;

  public final MaterialButton tertiaryButton;

  public final TextView noteOne;

  public final TextView noteTwo;

  public final MaterialButton cancelButton;

  /**
   * With a null parent the root gets no parent layout params and is left unattached.
   */
  public static FlowButtonsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FlowButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the layout's own root rather than
    // parent, which is the view bind must receive. A non-null parent still supplies the layout
    // params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.flowButtons, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true. The one-argument overload always
      // passes false, so it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree, not only one made by inflate. The lookups search the views
   * beneath rootView, not rootView itself.
   */
  public static FlowButtonsBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each step stores the id it is about to search before the lookup, so after a break the
    // variable id still names the view that failed. For example, if only flowTitleText is absent,
    // the first five lookups succeed, id is set to R.id.flowTitleText, that lookup returns null,
    // and control jumps past the block. When several views are missing, only the first in this
    // order is reported.
    missingId: {
      id = R.id.flowLogoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.flowContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.flowButtonFlow;
      Flow buttonFlow = ViewBindings.findChildViewById(rootView, id);
      if (buttonFlow == null) {
        break missingId;
      }

      id = R.id.flowFooterLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.flowPrimaryButton;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.flowTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.flowIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.flowSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.flowDetailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.flowSecondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.flowActionLayout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.flowTertiaryButton;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.flowNoteOne;
      TextView noteOne = ViewBindings.findChildViewById(rootView, id);
      if (noteOne == null) {
        break missingId;
      }

      id = R.id.flowNoteTwo;
      TextView noteTwo = ViewBindings.findChildViewById(rootView, id);
      if (noteTwo == null) {
        break missingId;
      }

      id = R.id.flowCancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. The cast needs the root to be a
      // ConstraintLayout; any other root class throws ClassCastException here, after the id checks
      // have passed.
      return new FlowButtonsBinding((ConstraintLayout) rootView, logoImage, contentLayout,
          buttonFlow, footerLayout, primaryButton, titleText, iconImage, subtitleText, detailText,
          secondaryButton, actionLayout, tertiaryButton, noteOne, noteTwo, cancelButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. This
    // local shares its spelling with the block label, which Java keeps in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * action through status are filled by the constructor rather than by bind, from ids that bind
   * does not check.
   */
  @NonNull
  public final android.view.View action;

  @NonNull
  public final android.view.View connectionDetails;

  @NonNull
  public final android.widget.Button disconnectButton;

  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final android.widget.TextView lastSynced;

  @NonNull
  public final android.widget.TextView lastSyncedLabel;

  @NonNull
  public final android.widget.Button manageSyncButton;

  @NonNull
  public final android.widget.LinearLayout notConnectedContainer;

  @NonNull
  public final android.widget.Button refreshButton;

  @NonNull
  public final android.widget.TextView status;

  private FlowButtonsBinding(ConstraintLayout rootLayout, ImageView logoImage,
      ConstraintLayout contentLayout, Flow buttonFlow, ConstraintLayout footerLayout,
      MaterialButton primaryButton, TextView titleText, ImageView iconImage, TextView subtitleText,
      TextView detailText, MaterialButton secondaryButton, ConstraintLayout actionLayout,
      MaterialButton tertiaryButton, TextView noteOne, TextView noteTwo,
      MaterialButton cancelButton) {
    this.rootLayout = rootLayout;
    this.logoImage = logoImage;
    this.contentLayout = contentLayout;
    this.buttonFlow = buttonFlow;
    this.footerLayout = footerLayout;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.secondaryButton = secondaryButton;
    this.actionLayout = actionLayout;
    this.tertiaryButton = tertiaryButton;
    this.noteOne = noteOne;
    this.noteTwo = noteTwo;
    this.cancelButton = cancelButton;
    // These ten lookups run after the fifteen required fields are stored and search the same root
    // that bind received. Each result is cast to the field's declared type, so a view of another
    // class under one of these ids throws ClassCastException while the binding is built.
    this.action = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.action);
    this.connectionDetails = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.connection_details);
    this.disconnectButton = (android.widget.Button) ViewBindings.findChildViewById(rootLayout, R.id.disconnect_button);
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(rootLayout, R.id.icon);
    this.lastSynced = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.last_synced);
    this.lastSyncedLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.last_synced_label);
    this.manageSyncButton = (android.widget.Button) ViewBindings.findChildViewById(rootLayout, R.id.manage_sync_button);
    this.notConnectedContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootLayout, R.id.not_connected_container);
    this.refreshButton = (android.widget.Button) ViewBindings.findChildViewById(rootLayout, R.id.refresh_button);
    this.status = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.status);
  }

  @Override
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout passed to the constructor, the outermost view of the
    // layout.
    return rootLayout;
  }
}
