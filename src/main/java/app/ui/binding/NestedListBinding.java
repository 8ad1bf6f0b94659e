/*
 * Binds the nested_list layout, which has a NestedScrollView root, and includes a nested
 * SummaryBinding for the view under id empty_summary. bind finds flow_root, then empty_summary,
 * which it wraps through SummaryBinding.bind, then rv_list. A missing view raises a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class NestedListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * A child binding rather than a plain view; it is built by SummaryBinding.bind from the view
   * with id empty_summary.
   */
  @NonNull
  public final SummaryBinding emptySummary;

  @NonNull
  public final LinearLayout flowRoot;

  @NonNull
  public final RecyclerView rvList;

  private NestedListBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout flowRoot,
      @NonNull SummaryBinding emptySummary, @NonNull RecyclerView rvList) {
    this.rootView = rootView;
    this.flowRoot = flowRoot;
    this.emptySummary = emptySummary;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NestedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is attached by hand when requested, so a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.nested_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NestedListBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // id tracks the current lookup, so the throw below names whichever of flow_root, empty_summary
    // or rv_list was not found first.
    missingId: {
      id = R.id.flow_root;
      LinearLayout flowRoot = ViewBindings.findChildViewById(rootView, id);
      if (flowRoot == null) {
        break missingId;
      }

      id = R.id.empty_summary;
      View emptySummary = ViewBindings.findChildViewById(rootView, id);
      if (emptySummary == null) {
        break missingId;
      }
      // This call runs before rv_list is looked up, so any exception it throws leaves this method
      // before rv_list is checked.
      SummaryBinding binding_emptySummary = SummaryBinding.bind(emptySummary);

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The root cast requires a NestedScrollView at the top of nested_list.
      return new NestedListBinding((NestedScrollView) rootView, flowRoot, binding_emptySummary,
          rvList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
