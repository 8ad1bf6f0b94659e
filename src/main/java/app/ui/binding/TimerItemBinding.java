/*
 * Binds the views of the R.layout.timerItem layout to typed fields. bind checks seven children in
 * order and throws, naming the first one missing. The constructor then fetches two more views
 * without a check. Both inflate overloads inflate without attaching, optionally add the root to
 * the parent, then call bind. The root must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Holds the views of the R.layout.timerItem layout. bind throws before construction if any lookup
 * misses, so every field is non-null.
 */
public final class TimerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.startAction, which is the same id ReminderListBinding uses for a Button.
   */
  @NonNull
  public final ImageView startIcon;

  /**
   * Filled from R.id.stopAction.
   */
  @NonNull
  public final ImageView stopIcon;

  @NonNull
  public final ImageView statusIcon;

  /**
   * Filled from R.id.timerTitleText.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final Chronometer chronometer;

  /**
   * This field and timerContainer are not checked by bind. The constructor fills them with
   * findChildViewById and no null check, so each holds null when the layout lacks that id.
   */
  @NonNull
  public final android.widget.TextView entryDetails;

  @NonNull
  public final android.widget.LinearLayout timerContainer;

  /**
   * Private; bind supplies seven checked views, and the constructor looks up the last two itself.
   */
  private TimerItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView startIcon,
      @NonNull ImageView stopIcon, @NonNull ImageView statusIcon, @NonNull TextView titleText,
      @NonNull TextView durationText, @NonNull LinearLayout controlsLayout,
      @NonNull Chronometer chronometer) {
    this.rootView = rootView;
    this.startIcon = startIcon;
    this.stopIcon = stopIcon;
    this.statusIcon = statusIcon;
    this.titleText = titleText;
    this.durationText = durationText;
    this.controlsLayout = controlsLayout;
    this.chronometer = chronometer;
    this.entryDetails = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.entry_details);
    this.timerContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.timer_container);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it. Inflating
    // with false keeps the returned view as the layout's own root.
    View root = inflater.inflate(R.layout.timerItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimerItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // A missed lookup breaks to the throw below with id naming it. For example, a missing
    // chronometer produces an error for R.id.chronometer.
    missingId: {
      id = R.id.startAction;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.stopAction;
      ImageView stopIcon = ViewBindings.findChildViewById(rootView, id);
      if (stopIcon == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.timerTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      // Reached only after all seven checks pass. Casting the root throws ClassCastException if it
      // is not a ConstraintLayout.
      return new TimerItemBinding((ConstraintLayout) rootView, startIcon, stopIcon, statusIcon,
          titleText, durationText, controlsLayout, chronometer);
    }
    // Resolves the failed id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
