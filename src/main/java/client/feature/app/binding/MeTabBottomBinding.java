package client.feature.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for me_tab_bottom: the report, discover, records and features rows.
 */
public final class MeTabBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout viewReportLayout;

  @NonNull
  public final LinearLayout pastEntriesLayout;

  @NonNull
  public final LinearLayout myRecordsLayout;

  @NonNull
  public final LinearLayout featuresLayout;

  private MeTabBottomBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout viewReportLayout, @NonNull LinearLayout pastEntriesLayout, @NonNull LinearLayout myRecordsLayout, @NonNull LinearLayout featuresLayout) {
    this.rootView = rootView;
    this.viewReportLayout = viewReportLayout;
    this.pastEntriesLayout = pastEntriesLayout;
    this.myRecordsLayout = myRecordsLayout;
    this.featuresLayout = featuresLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeTabBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeTabBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.me_tab_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeTabBottomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.view_report_layout;
      LinearLayout viewReportLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewReportLayout == null) {
        break missingId;
      }

      id = R.id.past_entries_layout;
      LinearLayout pastEntriesLayout = ViewBindings.findChildViewById(rootView, id);
      if (pastEntriesLayout == null) {
        break missingId;
      }

      id = R.id.my_records_layout;
      LinearLayout myRecordsLayout = ViewBindings.findChildViewById(rootView, id);
      if (myRecordsLayout == null) {
        break missingId;
      }

      id = R.id.features_layout;
      LinearLayout featuresLayout = ViewBindings.findChildViewById(rootView, id);
      if (featuresLayout == null) {
        break missingId;
      }

      return new MeTabBottomBinding((LinearLayout) rootView, viewReportLayout, pastEntriesLayout, myRecordsLayout, featuresLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
