/*
 * Binds the entry_form layout, a FrameLayout with three buttons, two check boxes, a Chronometer, a
 * RecyclerView, an overlay frame and several text and image views. bind resolves seventeen
 * children in its own order, which differs from the order of the fields and of the constructor
 * parameters. It throws a NullPointerException naming the first id not found. The item_header
 * child is wrapped in a nested SimpleTextBinding before any other lookup runs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class EntryFormBinding implements ViewBinding {
  private final FrameLayout root;

  /**
   * Filled from the icon_image id, which other bindings in this package also look up.
   */
  public final ImageView badgeIcon;

  public final Button buttonOne;

  public final Button buttonThree;

  public final Button buttonTwo;

  public final TextView caption;

  public final CheckBox checkBoxOne;

  public final CheckBox checkBoxTwo;

  public final TextView dateValue;

  public final View divider;

  public final FrameLayout formOverlay;

  /**
   * Built by SimpleTextBinding.bind from the item_header view, which bind resolves first.
   */
  public final SimpleTextBinding itemHeader;

  public final TextView problemsValue;

  public final RecyclerView recyclerView;

  public final TextView submissionSummary;

  public final TextView timerLabel;

  public final Chronometer timerValue;

  /**
   * Filled from the subtitle id, not from an id of its own, so the layout must define subtitle as
   * a TextView.
   */
  public final TextView trafficValue;

  /**
   * Parameters follow the field order, which is alphabetical by name, not bind's lookup order.
   * Several share a type, so passing two of them in swapped order would still compile but wire the
   * wrong views.
   */
  private EntryFormBinding(FrameLayout root, ImageView badgeIcon,
      Button buttonOne, Button buttonThree, Button buttonTwo,
      TextView caption, CheckBox checkBoxOne, CheckBox checkBoxTwo,
      TextView dateValue, View divider, FrameLayout formOverlay,
      SimpleTextBinding itemHeader, TextView problemsValue,
      RecyclerView recyclerView, TextView submissionSummary,
      TextView timerLabel, Chronometer timerValue,
      TextView trafficValue) {
    this.root = root;
    this.badgeIcon = badgeIcon;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.caption = caption;
    this.checkBoxOne = checkBoxOne;
    this.checkBoxTwo = checkBoxTwo;
    this.dateValue = dateValue;
    this.divider = divider;
    this.formOverlay = formOverlay;
    this.itemHeader = itemHeader;
    this.problemsValue = problemsValue;
    this.recyclerView = recyclerView;
    this.submissionSummary = submissionSummary;
    this.timerLabel = timerLabel;
    this.timerValue = timerValue;
    this.trafficValue = trafficValue;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static EntryFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EntryFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.entry_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if item_header and entry_button_one resolve but entry_button_two is absent, id stays
   * at entry_button_two and the message names it. That holds even when entry_button_three is also
   * missing, because no later lookup runs. buttonTwo is looked up before buttonThree, unlike the
   * field order.
   */
  public static EntryFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.item_header;
      View itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }
      // Binding the nested header here means any exception from SimpleTextBinding.bind surfaces
      // before the buttons are checked.
      SimpleTextBinding binding_itemHeader = SimpleTextBinding.bind(itemHeader);

      id = R.id.entry_button_one;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.entry_button_two;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.entry_button_three;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.entry_problems_value;
      TextView problemsValue = ViewBindings.findChildViewById(rootView, id);
      if (problemsValue == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (badgeIcon == null) {
        break missingId;
      }

      id = R.id.item_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.entry_timer_label;
      TextView timerLabel = ViewBindings.findChildViewById(rootView, id);
      if (timerLabel == null) {
        break missingId;
      }

      id = R.id.entry_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.entry_submission_summary;
      TextView submissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (submissionSummary == null) {
        break missingId;
      }

      id = R.id.entry_date_value;
      TextView dateValue = ViewBindings.findChildViewById(rootView, id);
      if (dateValue == null) {
        break missingId;
      }

      id = R.id.entry_check_box_one;
      CheckBox checkBoxOne = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxOne == null) {
        break missingId;
      }

      id = R.id.entry_check_box_two;
      CheckBox checkBoxTwo = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxTwo == null) {
        break missingId;
      }

      id = R.id.entry_form_overlay;
      FrameLayout formOverlay = ViewBindings.findChildViewById(rootView, id);
      if (formOverlay == null) {
        break missingId;
      }

      // Chronometer is a platform TextView subclass. A plain TextView under entry_timer_value
      // would fail the cast at this assignment.
      id = R.id.entry_timer_value;
      Chronometer timerValue = ViewBindings.findChildViewById(rootView, id);
      if (timerValue == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView trafficValue = ViewBindings.findChildViewById(rootView, id);
      if (trafficValue == null) {
        break missingId;
      }

      return new EntryFormBinding((FrameLayout) rootView, badgeIcon, buttonOne, buttonThree,
          buttonTwo, caption, checkBoxOne, checkBoxTwo, dateValue, divider, formOverlay,
          binding_itemHeader, problemsValue, recyclerView, submissionSummary, timerLabel,
          timerValue, trafficValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
