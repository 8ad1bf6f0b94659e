/*
 * Holds the views of the health_history layout so callers need not look them up again. inflate
 * inflates the layout and hands its root to bind, which finds each required child by id and builds
 * the binding only when all of them are found.
 */
package app.features.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for health_history: gender and birth date, the history list and its empty view.
 */
public final class HealthHistoryBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewGender;

  @NonNull
  public final TextView textViewBirthdate;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View emptyView;

  private HealthHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewGender, @NonNull TextView textViewBirthdate, @NonNull RecyclerView recyclerView, @NonNull View emptyView) {
    this.rootView = rootView;
    this.textViewGender = textViewGender;
    this.textViewBirthdate = textViewBirthdate;
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HealthHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HealthHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached and attached below, so bind gets the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.health_history, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HealthHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id naming the first
    // view that was not found.
    missingId: {
      id = R.id.text_view_gender;
      TextView textViewGender = ViewBindings.findChildViewById(rootView, id);
      if (textViewGender == null) {
        break missingId;
      }

      id = R.id.text_view_birthdate;
      TextView textViewBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (textViewBirthdate == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      return new HealthHistoryBinding((LinearLayout) rootView, textViewGender, textViewBirthdate, recyclerView, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view by its full resource name, for example one ending in
    // id/empty_view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
