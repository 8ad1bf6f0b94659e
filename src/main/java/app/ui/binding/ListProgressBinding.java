/*
 * Exposes the R.layout.listProgress layout through fields: a list, a progress bar, empty and error
 * texts, an overlay frame and a footer, all under a LinearLayout root. inflate creates the layout,
 * optionally adds it to a parent and passes the root to bind. bind finds six children in a fixed
 * order and throws for the first one missing. The header field is not looked up; it is set to the
 * root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Lightweight view binding for list progress layout.
 */
public final class ListProgressBinding implements ViewBinding {

  private final LinearLayout rootView;

  /**
   * This is the same object as rootView. The ID lookups search only below the root, so the root
   * itself is passed in for this field.
   */
  public final LinearLayout headerLayout;

  public final ListView listView;

  public final ProgressBar progressBar;

  public final TextView emptyText;

  public final TextView errorText;

  public final FrameLayout overlay;

  public final LinearLayout footerLayout;

  private ListProgressBinding(LinearLayout rootView, LinearLayout headerLayout, ListView listView,
      ProgressBar progressBar, TextView emptyText, TextView errorText,
      FrameLayout overlay, LinearLayout footerLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.listView = listView;
    this.progressBar = progressBar;
    this.emptyText = emptyText;
    this.errorText = errorText;
    this.overlay = overlay;
    this.footerLayout = footerLayout;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ListProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ListProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.listProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListProgressBinding bind(View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when every child exists.
    LinearLayout rootLayout = (LinearLayout) rootView;
    int id;
    missingId: {
      // id is set before each of the six lookups, so a break leaves it on the first missing view.
      // For example, it is R.id.progressBar when the list is found but the bar is not.
      id = R.id.progressList;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressEmptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.progressErrorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.progressOverlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.progressFooter;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new ListProgressBinding(rootLayout, rootLayout, listView,
          progressBar, emptyText, errorText, overlay, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
