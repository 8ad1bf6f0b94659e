/*
 * Binds the five buttons, two labels, flexbox container and footer of the R.layout.flexButtons
 * layout to fields, under a LinearLayout root. inflate creates the layout, optionally adds it to a
 * parent and calls bind, and bind can also be given a root inflated elsewhere. bind looks up nine
 * views in a fixed order and throws for the first one absent, so it returns a binding only when
 * all nine exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import app.resources.R;

/**
 * View binding for flex layout.
 */
public final class FlexBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final Button firstButton;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final Button buttonTwo;

  public final Button buttonThree;

  public final Button buttonFour;

  public final Button buttonFive;

  public final FlexboxLayout flexLayout;

  public final TextView footerText;

  /**
   * Button and TextView parameters alternate here in field order, not grouped by type, so swapping
   * two arguments of the same type still compiles and binds the wrong views.
   */
  private FlexBinding(
      LinearLayout rootView, Button firstButton, TextView labelOne,
      TextView labelTwo, Button buttonTwo, Button buttonThree,
      Button buttonFour, Button buttonFive, FlexboxLayout flexLayout,
      TextView footerText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.buttonTwo = buttonTwo;
    this.buttonThree = buttonThree;
    this.buttonFour = buttonFour;
    this.buttonFive = buttonFive;
    this.flexLayout = flexLayout;
    this.footerText = footerText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FlexBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FlexBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets the parent only for the root's layout params. Attaching is left to addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.flexButtons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FlexBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first missing view. If
    // firstButton and labelOne are found but labelTwo is not, id is R.id.flexLabelTwo and the six
    // later lookups never run.
    missingId: {
      id = R.id.flexFirstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.flexLabelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.flexLabelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.flexButtonTwo;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.flexButtonThree;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.flexButtonFour;
      Button buttonFour = ViewBindings.findChildViewById(rootView, id);
      if (buttonFour == null) {
        break missingId;
      }

      id = R.id.flexButtonFive;
      Button buttonFive = ViewBindings.findChildViewById(rootView, id);
      if (buttonFive == null) {
        break missingId;
      }

      id = R.id.flexLayout;
      FlexboxLayout flexLayout = ViewBindings.findChildViewById(rootView, id);
      if (flexLayout == null) {
        break missingId;
      }

      id = R.id.flexFooter;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all nine lookups, so a root of another type fails with
      // ClassCastException only once every child has been found.
      return new FlexBinding((LinearLayout) rootView, firstButton, labelOne, labelTwo, buttonTwo,
          buttonThree, buttonFour, buttonFive, flexLayout, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
