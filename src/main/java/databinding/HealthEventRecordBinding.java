/*
 * Holds direct references to the root and sixteen child views of the health event form, so callers
 * need no findViewById lookups of their own. A caller gets an instance from an inflate overload,
 * which inflates the layout and passes its root to bind, or calls bind itself on a view already
 * inflated from the same layout. bind looks up each required id in a fixed order and either builds
 * the binding in one constructor call or throws, naming the first id it could not find, so a built
 * binding never holds a null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for health_event_record: the fields of the health event form; the date, toggle and save views carry the ids HealthEventRecordActivity.onClick compares.
 */
public final class HealthEventRecordBinding implements ViewBinding {
  /**
   * The layout's root, cast from the view given to bind; getRoot returns it for the caller to show
   * or attach.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView typeHintText;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final AutoCompleteTextView nameInput;

  @NonNull
  public final LinearLayout treatmentLayout;

  @NonNull
  public final EditText strengthInput;

  @NonNull
  public final EditText unitInput;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView startDateText;

  @NonNull
  public final TextView startYearText;

  @NonNull
  public final ImageView endTimeToggleIcon;

  @NonNull
  public final LinearLayout endTimeLayout;

  @NonNull
  public final TextView endDateText;

  @NonNull
  public final TextView endYearText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final EditText notesInput;

  @NonNull
  public final Button saveButton;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null
   * before calling this.
   */
  private HealthEventRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView typeHintText, @NonNull TextView nameLabel, @NonNull AutoCompleteTextView nameInput, @NonNull LinearLayout treatmentLayout, @NonNull EditText strengthInput, @NonNull EditText unitInput, @NonNull TextView dateLabel, @NonNull TextView startDateText, @NonNull TextView startYearText, @NonNull ImageView endTimeToggleIcon, @NonNull LinearLayout endTimeLayout, @NonNull TextView endDateText, @NonNull TextView endYearText, @NonNull TextView durationText, @NonNull EditText notesInput, @NonNull Button saveButton) {
    this.rootView = rootView;
    this.typeHintText = typeHintText;
    this.nameLabel = nameLabel;
    this.nameInput = nameInput;
    this.treatmentLayout = treatmentLayout;
    this.strengthInput = strengthInput;
    this.unitInput = unitInput;
    this.dateLabel = dateLabel;
    this.startDateText = startDateText;
    this.startYearText = startYearText;
    this.endTimeToggleIcon = endTimeToggleIcon;
    this.endTimeLayout = endTimeLayout;
    this.endDateText = endDateText;
    this.endYearText = endYearText;
    this.durationText = durationText;
    this.notesInput = notesInput;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater ignores the root's layout_ attributes from the XML;
   * whoever later adds the root to a container supplies its size.
   */
  @NonNull
  public static HealthEventRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthEventRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params here and the addView below does the attaching; had inflate attached it, it would
    // return the parent and bind would look up ids on the wrong view.
    View root = inflater.inflate(R.layout.health_event_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthEventRecordBinding bind(@NonNull View rootView) {
    // Holds the id being checked; after a break it still names the view that was missing, and the
    // throw below reports exactly that one.
    int id;
    // Labelled block: a failed lookup breaks straight to the throw, skipping the remaining lookups
    // and the constructor.
    missingId: {
      id = R.id.type_hint_text;
      TextView typeHintText = ViewBindings.findChildViewById(rootView, id);
      if (typeHintText == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_input;
      AutoCompleteTextView nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.treatment_layout;
      LinearLayout treatmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (treatmentLayout == null) {
        break missingId;
      }

      id = R.id.strength_input;
      EditText strengthInput = ViewBindings.findChildViewById(rootView, id);
      if (strengthInput == null) {
        break missingId;
      }

      id = R.id.unit_input;
      EditText unitInput = ViewBindings.findChildViewById(rootView, id);
      if (unitInput == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      // The start date view is found under health_event_start_time_date, and the next one under
      // health_event_start_time_simple; the field names differ from these ids, so search by id
      // when editing the layout.
      id = R.id.health_event_start_time_date;
      TextView startDateText = ViewBindings.findChildViewById(rootView, id);
      if (startDateText == null) {
        break missingId;
      }

      id = R.id.health_event_start_time_simple;
      TextView startYearText = ViewBindings.findChildViewById(rootView, id);
      if (startYearText == null) {
        break missingId;
      }

      id = R.id.health_event_end_time_toggle_icon;
      ImageView endTimeToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (endTimeToggleIcon == null) {
        break missingId;
      }

      id = R.id.end_time_layout;
      LinearLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLayout == null) {
        break missingId;
      }

      // The end views follow the same pattern: health_event_end_time_date and
      // health_event_end_time_simple back endDateText and endYearText.
      id = R.id.health_event_end_time_date;
      TextView endDateText = ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.health_event_end_time_simple;
      TextView endYearText = ViewBindings.findChildViewById(rootView, id);
      if (endYearText == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.notes_input;
      EditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // view given to bind is not a LinearLayout.
      return new HealthEventRecordBinding((LinearLayout) rootView, typeHintText, nameLabel, nameInput, treatmentLayout, strengthInput, unitInput, dateLabel, startDateText, startYearText, endTimeToggleIcon, endTimeLayout, endDateText, endYearText, durationText, notesInput, saveButton);
    }
    // Turns the numeric id into its resource name, in the "package:id/entry" form, e.g. ending in
    // id/save_button when the button is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null is what lets every field above be declared non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
