/*
 * Binds the views of the R.layout.reminderList screen to typed fields, including a nested
 * SimpleTextBinding for an included sub-layout. Both inflate overloads end in bind. bind resolves
 * each child in order and stops at the first one missing, throwing an error that names its
 * resource. It constructs the binding only after every lookup succeeds, and the root must be a
 * ConstraintLayout for the final cast.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Holds the views of the R.layout.reminderList layout. bind throws before construction if any
 * lookup misses, so every field is non-null.
 */
public final class ReminderListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding, not a plain view. bind finds the view under R.id.includedLayout and hands it
   * to SimpleTextBinding.bind.
   */
  @NonNull
  public final SimpleTextBinding includedBinding;

  /**
   * Filled from R.id.startAction, not from an id named after the field.
   */
  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final Button tertiaryButton;

  /**
   * Filled from R.id.buttonsDivider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  /**
   * Filled from R.id.listTitleText.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView totalText;

  /**
   * Filled from R.id.footerText, so the field name and the id differ.
   */
  @NonNull
  public final TextView countText;

  /**
   * Private, so bind is the only caller; it receives arguments that bind has already checked.
   */
  private ReminderListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleTextBinding includedBinding, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull Button tertiaryButton, @NonNull View divider,
      @NonNull ImageView icon, @NonNull TextView titleText, @NonNull View separator,
      @NonNull TextView emptyText, @NonNull RecyclerView recyclerView,
      @NonNull TextView summaryText, @NonNull TextView totalText, @NonNull TextView countText) {
    this.rootView = rootView;
    this.includedBinding = includedBinding;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.divider = divider;
    this.icon = icon;
    this.titleText = titleText;
    this.separator = separator;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
    this.summaryText = summaryText;
    this.totalText = totalText;
    this.countText = countText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root, which bind needs, while
    // still using parent for layout params. A true attachToParent requires a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.reminderList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of a root inflated from this layout, throwing on the first
   * missing one.
   */
  @NonNull
  public static ReminderListBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // A break jumps to the throw after this block, and id still holds the id of the failed lookup.
    // For example, if recyclerView is the first absent view, the message names R.id.recyclerView.
    missingId: {
      id = R.id.includedLayout;
      View includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // The nested bind runs before any other child is looked up, and nothing here catches an
      // exception it raises. A missing R.id.includedLayout, however, breaks out like any other
      // lookup.
      SimpleTextBinding binding_includedBinding = SimpleTextBinding.bind(includedBinding);

      id = R.id.startAction;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.tertiaryButton;
      Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.buttonsDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.listTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.summaryText;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.totalText;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. Casting the root throws ClassCastException if it
      // is not a ConstraintLayout.
      return new ReminderListBinding((ConstraintLayout) rootView, binding_includedBinding,
          primaryButton, secondaryButton, tertiaryButton, divider, icon, titleText, separator,
          emptyText, recyclerView, summaryText, totalText, countText);
    }
    // Builds the message from the id of the last lookup attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
