/*
 * Holds the root and six child views of one migraine row in the listing. An inflate overload
 * inflates the layout and passes its root to bind, or bind is called directly on a recycled row's
 * view. bind checks each id in a fixed order and throws on the first missing one, so a built
 * binding never holds a null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for item_migraine_event: one migraine row of the listing.
 */
public final class ItemMigraineEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain View, so callers get only View operations such as visibility or background
   * on it.
   */
  @NonNull
  public final View overlappingIndicator;

  @NonNull
  public final ImageView eventIcon;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView painIntensity;

  /**
   * Last of the six lookups; the constructor runs only once this one also succeeds.
   */
  @NonNull
  public final ImageView notesIcon;

  private ItemMigraineEventBinding(@NonNull LinearLayout rootView, @NonNull View overlappingIndicator, @NonNull ImageView eventIcon, @NonNull TextView startDate, @NonNull TextView duration, @NonNull TextView painIntensity, @NonNull ImageView notesIcon) {
    this.rootView = rootView;
    this.overlappingIndicator = overlappingIndicator;
    this.eventIcon = eventIcon;
    this.startDate = startDate;
    this.duration = duration;
    this.painIntensity = painIntensity;
    this.notesIcon = notesIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMigraineEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMigraineEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned root is the row itself; a list adapter passing its
    // parent here gets correct layout params without the row being added.
    View root = inflater.inflate(R.layout.item_migraine_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMigraineEventBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block ends at the first null lookup; id then names that view, which the throw
    // below resolves to its resource name.
    missingId: {
      id = R.id.overlapping_indicator;
      View overlappingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (overlappingIndicator == null) {
        break missingId;
      }

      id = R.id.event_icon;
      ImageView eventIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventIcon == null) {
        break missingId;
      }

      id = R.id.start_date;
      TextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.pain_intensity;
      TextView painIntensity = ViewBindings.findChildViewById(rootView, id);
      if (painIntensity == null) {
        break missingId;
      }

      id = R.id.notes_icon;
      ImageView notesIcon = ViewBindings.findChildViewById(rootView, id);
      if (notesIcon == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the view given to bind is not a LinearLayout.
      return new ItemMigraineEventBinding((LinearLayout) rootView, overlappingIndicator, eventIcon, startDate, duration, painIntensity, notesIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, e.g. when a layout variant lacks duration, so callers
    // never receive a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
