/*
 * Holds the root and the single text view of the listing's month header row. inflate passes the
 * inflated root to bind, which finds month_name or throws with that id's resource name, so
 * monthName is never null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for item_month_header: the month name row of the migraine listing.
 */
public final class ItemMonthHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView monthName;

  private ItemMonthHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView monthName) {
    this.rootView = rootView;
    this.monthName = monthName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMonthHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMonthHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached here, so the root given to bind is the row itself; addView below attaches it on
    // request.
    View root = inflater.inflate(R.layout.item_month_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMonthHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.month_name;
      TextView monthName = ViewBindings.findChildViewById(rootView, id);
      if (monthName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new ItemMonthHeaderBinding((LinearLayout) rootView, monthName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
