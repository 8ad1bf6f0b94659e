/*
 * Maps the title and subtitle texts of the R.layout.twoText layout to fields. inflate creates the
 * layout, optionally adds it to a parent and passes the root to bind, which also accepts a root
 * inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Lightweight view binding for two-line text layout.
 */
public final class TwoTextBinding implements ViewBinding {

  /**
   * Root of the R.layout.twoText layout. It must be a LinearLayout.
   */
  private final LinearLayout rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  private TwoTextBinding(LinearLayout rootView, TextView titleText, TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TwoTextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TwoTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.twoText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TwoTextBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the missing view. If no title is
    // found, the subtitle lookup never runs and the message names R.id.twoTextTitle.
    missingId: {
      id = R.id.twoTextTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.twoTextSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The LinearLayout cast comes only after both texts are found, so a root of another type
      // fails with ClassCastException.
      return new TwoTextBinding((LinearLayout) rootView, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
