/*
 * Binds the time_picker layout, a ConstraintLayout root, and exposes a nested SwitchRowBinding2
 * for its switch_row child. bind checks five ids in order and throws naming the first missing one.
 * Several fields are filled from ids with other names, so field names do not match the ids they
 * come from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class TimePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button confirmButton;

  /**
   * A nested binding built by SwitchRowBinding2.bind from the switch_row view, not a view itself.
   */
  @NonNull
  public final SwitchRowBinding2 includedPanel;

  @NonNull
  public final View divider;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter order differs from field order, with includedPanel last; bind passes its arguments
   * in this order.
   */
  private TimePickerBinding(@NonNull ConstraintLayout rootView, @NonNull Button confirmButton,
      @NonNull View divider, @NonNull TimePicker timePicker, @NonNull TextView titleText,
      @NonNull SwitchRowBinding2 includedPanel) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.divider = divider;
    this.timePicker = timePicker;
    this.titleText = titleText;
    this.includedPanel = includedPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the returned view is the layout root. attachToParent
    // set to true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimePickerBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The divider field is filled from the view with id spacer; below, titleText comes from
      // extra_text4 and timePicker from picker. Changing the layout ids means changing these
      // lines, not the field names.
      id = R.id.spacer;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.picker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.extra_text4;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // switch_row is looked up last, so its nested binding is made only after the other four
      // views are found.
      id = R.id.switch_row;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      SwitchRowBinding2 binding_includedPanel = SwitchRowBinding2.bind(includedPanel);

      return new TimePickerBinding((ConstraintLayout) rootView, confirmButton, divider, timePicker,
          titleText, binding_includedPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
