/*
 * Holds the views of the R.layout.details layout: an inner content ConstraintLayout, a frame, a
 * row, title and subtitle text, two blocks and ten value texts. inflate creates the layout,
 * optionally adds it to a parent and passes the root to bind, and bind can also take a root
 * inflated elsewhere. bind looks up the seventeen views in a fixed order and throws for the first
 * one it cannot find, so a binding is built only when every public field is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Ten-value details view binding.
 */
public final class DetailsBinding implements ViewBinding {

  /**
   * The outer ConstraintLayout that bind receives and getRoot returns. The lookups search beneath
   * it, so contentLayout and the other views all sit below it.
   */
  private final ConstraintLayout rootView;

  /**
   * A separate ConstraintLayout under the root, found by R.id.detailsContent. It is not the
   * root itself.
   */
  public final ConstraintLayout contentLayout;

  public final FrameLayout frame;

  public final LinearLayout row;

  public final TextView titleText;

  public final TextView subtitleText;

  public final LinearLayout blockOne;

  public final LinearLayout blockTwo;

  public final TextView valueOne;

  public final TextView valueTwo;

  public final TextView valueThree;

  public final TextView valueFour;

  public final TextView valueFive;

  public final TextView valueSix;

  public final TextView valueSeven;

  public final TextView valueEight;

  public final TextView valueNine;

  public final TextView valueTen;

  /**
   * Takes seventeen views after the root. Ten of them are consecutive TextViews for valueOne to
   * valueTen, so swapping two of those arguments still compiles and binds the wrong view without
   * any error.
   */
  private DetailsBinding(
      ConstraintLayout rootView, ConstraintLayout contentLayout, FrameLayout frame,
      LinearLayout row, TextView titleText, TextView subtitleText,
      LinearLayout blockOne, LinearLayout blockTwo,
      TextView valueOne, TextView valueTwo, TextView valueThree,
      TextView valueFour, TextView valueFive, TextView valueSix,
      TextView valueSeven, TextView valueEight, TextView valueNine,
      TextView valueTen) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.frame = frame;
    this.row = row;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.blockOne = blockOne;
    this.blockTwo = blockTwo;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.valueFour = valueFour;
    this.valueFive = valueFive;
    this.valueSix = valueSix;
    this.valueSeven = valueSeven;
    this.valueEight = valueEight;
    this.valueNine = valueNine;
    this.valueTen = valueTen;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is built without parent layout params and is not attached, so the
   * caller has to add getRoot to a view tree itself.
   */
  public static DetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not passed to the inflater. The parent only shapes the root's layout
    // params, and addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DetailsBinding bind(View rootView) {
    int id;
    // id is set before each lookup and the block is left at the first null, so id names exactly
    // the missing view. A root that is not a ViewGroup has no children to search and stops at the
    // first lookup, R.id.detailsContent.
    missingId: {
      id = R.id.detailsContent;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.detailsFrame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.detailsRow;
      LinearLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = R.id.detailsTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.detailsSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detailsBlockOne;
      LinearLayout blockOne = ViewBindings.findChildViewById(rootView, id);
      if (blockOne == null) {
        break missingId;
      }

      id = R.id.detailsBlockTwo;
      LinearLayout blockTwo = ViewBindings.findChildViewById(rootView, id);
      if (blockTwo == null) {
        break missingId;
      }

      id = R.id.detailsValueOne;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.detailsValueTwo;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.detailsValueThree;
      TextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.detailsValueFour;
      TextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      id = R.id.detailsValueFive;
      TextView valueFive = ViewBindings.findChildViewById(rootView, id);
      if (valueFive == null) {
        break missingId;
      }

      id = R.id.detailsValueSix;
      TextView valueSix = ViewBindings.findChildViewById(rootView, id);
      if (valueSix == null) {
        break missingId;
      }

      id = R.id.detailsValueSeven;
      TextView valueSeven = ViewBindings.findChildViewById(rootView, id);
      if (valueSeven == null) {
        break missingId;
      }

      id = R.id.detailsValueEight;
      TextView valueEight = ViewBindings.findChildViewById(rootView, id);
      if (valueEight == null) {
        break missingId;
      }

      id = R.id.detailsValueNine;
      TextView valueNine = ViewBindings.findChildViewById(rootView, id);
      if (valueNine == null) {
        break missingId;
      }

      id = R.id.detailsValueTen;
      TextView valueTen = ViewBindings.findChildViewById(rootView, id);
      if (valueTen == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all seventeen lookups succeed, so a
      // root of another type fails with ClassCastException rather than the missing-view message.
      return new DetailsBinding((ConstraintLayout) rootView, contentLayout, frame, row, titleText,
          subtitleText, blockOne, blockTwo, valueOne, valueTwo, valueThree, valueFour, valueFive,
          valueSix, valueSeven, valueEight, valueNine, valueTen);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // If the ID has no name in these resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
