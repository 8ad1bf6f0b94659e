/*
 * Gives typed access to the seven child views of the me_tab_bottom layout, which MeTabBinding
 * binds as its included bottom section. bind looks each child up by id in a fixed order, from the
 * report row down to the two badge containers, and stops at the first one absent. The id it
 * stopped on is resolved to its resource name for the exception. inflate only builds the tree from
 * the layout and then goes through the same bind, so both routes check the same children.
 */
package client.feature.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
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

  @NonNull
  public final TextView tvPastEntries;

  @NonNull
  public final FrameLayout insightsBadgeContainer;

  @NonNull
  public final FrameLayout migraineBadgeContainer;

  private MeTabBottomBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout viewReportLayout, @NonNull LinearLayout pastEntriesLayout, @NonNull LinearLayout myRecordsLayout, @NonNull LinearLayout featuresLayout, @NonNull TextView tvPastEntries, @NonNull FrameLayout insightsBadgeContainer, @NonNull FrameLayout migraineBadgeContainer) {
    this.rootView = rootView;
    this.viewReportLayout = viewReportLayout;
    this.pastEntriesLayout = pastEntriesLayout;
    this.myRecordsLayout = myRecordsLayout;
    this.featuresLayout = featuresLayout;
    this.tvPastEntries = tvPastEntries;
    this.insightsBadgeContainer = insightsBadgeContainer;
    this.migraineBadgeContainer = migraineBadgeContainer;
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
    // Attaching happens after inflation with addView, so a caller that passes attachToParent true
    // must also pass a non-null parent.
    View root = inflater.inflate(R.layout.me_tab_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeTabBottomBinding bind(@NonNull View rootView) {
    // id carries the last id looked up out of the labeled block; it is read only after a break,
    // when it names the child that was missing.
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

      id = R.id.tv_past_entries;
      TextView tvPastEntries = ViewBindings.findChildViewById(rootView, id);
      if (tvPastEntries == null) {
        break missingId;
      }

      id = R.id.insights_badge_container;
      FrameLayout insightsBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (insightsBadgeContainer == null) {
        break missingId;
      }

      // Last lookup: once this passes, every field of the binding is set, which the @NonNull
      // fields rely on.
      id = R.id.migraine_badge_container;
      FrameLayout migraineBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (migraineBadgeContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top-level element must stay a
      // LinearLayout.
      return new MeTabBottomBinding((LinearLayout) rootView, viewReportLayout, pastEntriesLayout, myRecordsLayout, featuresLayout, tvPastEntries, insightsBadgeContainer, migraineBadgeContainer);
    }
    // getResourceName gives the full package:type/name text of the id, for example one ending in
    // id/tv_past_entries when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
