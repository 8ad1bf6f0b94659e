/*
 * inflate creates the R.layout.searchBar views, optionally adds the root to a parent and passes it
 * to bind, and bind can also take a root inflated elsewhere. The lookups run in a fixed order, and
 * the first one that finds nothing ends bind with an exception naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Binds the four views of the R.layout.searchBar layout. The root must be a LinearLayout.
 */
public final class SearchBarBinding implements ViewBinding {

  private final LinearLayout rootView;

  /**
   * This is an AutoCompleteTextView, so once an adapter is set on it the input can show a
   * drop-down of suggestions.
   */
  public final AutoCompleteTextView searchInput;

  public final ImageView searchIcon;

  public final FrameLayout container;

  public final LinearLayout panel;

  private SearchBarBinding(LinearLayout rootView, AutoCompleteTextView searchInput,
      ImageView searchIcon, FrameLayout container, LinearLayout panel) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.searchIcon = searchIcon;
    this.container = container;
    this.panel = panel;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, which gets the
    // parent only for layout params. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.searchBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchBarBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the missing view. With the input found
    // but not the icon, the message names R.id.searchIcon.
    missingId: {
      id = R.id.searchInput;
      AutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.searchPanel;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      return new SearchBarBinding((LinearLayout) rootView, searchInput, searchIcon, container,
          panel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
