/*
 * Binds the three_text_2 layout, which has a FrameLayout root. bind requires three TextViews,
 * text_color1 to text_color3, and passes them to the constructor. The constructor also looks up
 * three more TextViews, under first, second and third. If a required view is missing, bind throws
 * a NullPointerException naming it. inflate builds the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ThreeTextBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textColor1;

  @NonNull
  public final TextView textColor2;

  @NonNull
  public final TextView textColor3;

  /**
   * first, second and third are assigned by the constructor's own lookups, not by bind's checks.
   */
  @NonNull
  public final android.widget.TextView first;

  @NonNull
  public final android.widget.TextView second;

  @NonNull
  public final android.widget.TextView third;

  /**
   * All three parameters are TextViews, so passing them in a different order would compile but mix
   * up the fields.
   */
  private ThreeTextBinding2(@NonNull FrameLayout rootView, @NonNull TextView textColor1,
      @NonNull TextView textColor2, @NonNull TextView textColor3) {
    this.rootView = rootView;
    this.textColor1 = textColor1;
    this.textColor2 = textColor2;
    this.textColor3 = textColor3;
    // Each cast throws ClassCastException if the view under that id is not a TextView.
    this.first = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.first);
    this.second = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.second);
    this.third = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.third);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeTextBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThreeTextBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView means a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.three_text_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreeTextBinding2 bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // The checks run in numeric order, so if text_color2 and text_color3 are both missing, only
    // text_color2 is named.
    missingId: {
      id = R.id.text_color1;
      TextView textColor1 = ViewBindings.findChildViewById(rootView, id);
      if (textColor1 == null) {
        break missingId;
      }

      id = R.id.text_color2;
      TextView textColor2 = ViewBindings.findChildViewById(rootView, id);
      if (textColor2 == null) {
        break missingId;
      }

      id = R.id.text_color3;
      TextView textColor3 = ViewBindings.findChildViewById(rootView, id);
      if (textColor3 == null) {
        break missingId;
      }

      // The root cast requires the top element of three_text_2 to be a FrameLayout.
      return new ThreeTextBinding2((FrameLayout) rootView, textColor1, textColor2, textColor3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
