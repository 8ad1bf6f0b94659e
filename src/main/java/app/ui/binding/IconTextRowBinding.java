/*
 * Binds the icon_text_row layout, rooted in a LinearLayout, to typed fields. bind requires
 * row_icon and row_text1 to row_text3, checked in that order, and throws naming the first missing
 * one. The constructor also fills firstText, icon, secondText and thirdText by its own lookups of
 * separate ids, which bind neither checks nor passes in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class IconTextRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rowIcon;

  @NonNull
  public final TextView rowText1;

  @NonNull
  public final TextView rowText2;

  @NonNull
  public final TextView rowText3;

  @NonNull
  public final android.widget.TextView firstText;

  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final android.widget.TextView secondText;

  @NonNull
  public final android.widget.TextView thirdText;

  /**
   * Takes only the four required views. The other four fields are found from rootView inside this
   * constructor, so they depend on rootView already being the inflated layout.
   */
  private IconTextRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView rowIcon,
      @NonNull TextView rowText1, @NonNull TextView rowText2, @NonNull TextView rowText3) {
    this.rootView = rootView;
    this.rowIcon = rowIcon;
    this.rowText1 = rowText1;
    this.rowText2 = rowText2;
    this.rowText3 = rowText3;
    // These lookups cast to the field types. A view of another class under first_text, icon,
    // second_text or third_text throws ClassCastException during construction.
    this.firstText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.first_text);
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
    this.secondText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.second_text);
    this.thirdText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.third_text);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so the returned binding always wraps the row root.
    // parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.icon_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTextRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // If both row_icon and row_text2 are absent, the exception names row_icon, because it is
      // looked up first.
      id = R.id.row_icon;
      ImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      id = R.id.row_text1;
      TextView rowText1 = ViewBindings.findChildViewById(rootView, id);
      if (rowText1 == null) {
        break missingId;
      }

      id = R.id.row_text2;
      TextView rowText2 = ViewBindings.findChildViewById(rootView, id);
      if (rowText2 == null) {
        break missingId;
      }

      id = R.id.row_text3;
      TextView rowText3 = ViewBindings.findChildViewById(rootView, id);
      if (rowText3 == null) {
        break missingId;
      }

      return new IconTextRowBinding((LinearLayout) rootView, rowIcon, rowText1, rowText2, rowText3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
