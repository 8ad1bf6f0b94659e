/*
 * Wraps the single RecyclerView of the R.layout.recyclerFrame layout, whose root is a FrameLayout.
 * inflate creates the layout, optionally attaches it to a parent and passes the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Lightweight view binding for recycler layout.
 */
public final class RecyclerBinding2 implements ViewBinding {

  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  private RecyclerBinding2(FrameLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RecyclerBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.recyclerFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerBinding2 bind(View rootView) {
    // With only one required view, the lookup is checked directly with no labelled block. If the
    // view is absent, the message names R.id.recyclerList, and the FrameLayout cast below runs
    // only once the list is found.
    int id = R.id.recyclerList;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RecyclerBinding2((FrameLayout) rootView, recyclerView);
  }
}
