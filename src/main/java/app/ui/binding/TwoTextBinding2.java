/*
 * Binds a two-line text layout rooted in a LinearLayout. The root doubles as content, two
 * TextViews come from primaryText and secondaryText, and a required warningBar comes from
 * warning_bar. bind reports missing text views, while a missing warning bar makes the constructor
 * itself throw.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TwoTextBinding2 implements ViewBinding {
    private final LinearLayout root;

    public final LinearLayout content;

    public final TextView titleText;

    public final TextView subtitleText;

    public static TwoTextBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TwoTextBinding2 inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.twoText, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  /**
   * Never null once construction succeeds, because the constructor throws instead of storing a
   * null.
   */
  @NonNull
  public final android.widget.LinearLayout warningBar;

    private TwoTextBinding2(LinearLayout root, LinearLayout content,
            TextView titleText, TextView subtitleText) {
        this.root = root;
        this.content = content;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    // This check sits in the constructor, outside bind's labeled block, so it runs only after both
    // text views were found; a layout missing all three views reports primaryText first.
    this.warningBar = (android.widget.LinearLayout) ViewBindings.findChildViewById(root, R.id.warning_bar);
    if (this.warningBar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.warning_bar)));
    }
    }

    public static TwoTextBinding2 bind(View rootView) {
        // content is the root cast to LinearLayout, so content and getRoot() are the same object.
        LinearLayout content = (LinearLayout) rootView;

        int id;
        missingId: {
            id = R.id.primaryText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) { break missingId; }

            id = R.id.secondaryText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) { break missingId; }

            return new TwoTextBinding2((LinearLayout) rootView, content, titleText, subtitleText);
        }
        // id holds primaryText or secondaryText, whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
