/*
 * Binds the views of the R.layout.summaryRow layout to typed fields. bind checks five children in
 * order and throws, naming the first one missing. The constructor then looks up five more views
 * without any check. Both inflate overloads inflate without attaching, optionally add the root to
 * the parent, then call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Holds the views of the R.layout.summaryRow layout, whose root is a LinearLayout rather than a
 * ConstraintLayout.
 */
public final class SummaryRowBinding implements ViewBinding {
  /**
   * The root, which bind casts to LinearLayout; any other root type throws ClassCastException
   * there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView noteText;

  /**
   * This field and the four after it are not checked by bind. The constructor fills each with a
   * plain findChildViewById call, so each one holds null when the layout has no view with that id.
   */
  @NonNull
  public final android.view.View reliefScaleCellSeparator;

  @NonNull
  public final android.widget.TextView reliefScaleHelpfulPercentage;

  @NonNull
  public final android.widget.TextView reliefScaleName;

  @NonNull
  public final android.widget.TextView reliefScaleNumRecords;

  @NonNull
  public final android.widget.TextView reliefScaleSomewhatHelpfulPercentage;

  /**
   * Private; bind passes five checked views, and the constructor fills the rest itself.
   */
  private SummaryRowBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView labelText, @NonNull TextView valueText, @NonNull TextView unitText,
      @NonNull TextView noteText) {
    this.rootView = rootView;
    this.divider = divider;
    this.labelText = labelText;
    this.valueText = valueText;
    this.unitText = unitText;
    this.noteText = noteText;
    // No null check follows these lookups, so construction succeeds whether or not these views
    // exist. A view of the wrong type still throws ClassCastException.
    this.reliefScaleCellSeparator = (android.view.View) ViewBindings.findChildViewById(rootView, R.id.relief_scale_cell_separator);
    this.reliefScaleHelpfulPercentage = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.relief_scale_helpful_percentage);
    this.reliefScaleName = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.relief_scale_name);
    this.reliefScaleNumRecords = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.relief_scale_num_records);
    this.reliefScaleSomewhatHelpfulPercentage = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.relief_scale_somewhat_helpful_percentage);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it. Inflating
    // with false returns the layout's own root for bind.
    View root = inflater.inflate(R.layout.summaryRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails only on the five summary children checked below, not on the views the constructor looks
   * up.
   */
  @NonNull
  public static SummaryRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // A break lands on the throw below with id set to the lookup that missed. For example, a
    // missing summaryUnitText produces a message naming R.id.summaryUnitText.
    missingId: {
      id = R.id.summaryDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.summaryLabelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.summaryValueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.summaryUnitText;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.summaryNoteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // Reached only when all five checked views exist.
      return new SummaryRowBinding((LinearLayout) rootView, divider, labelText, valueText, unitText,
          noteText);
    }
    // The message names the resource of the id held at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
