/*
 * Holds the root and three child views of the listing's add row. The inflate overloads inflate the
 * layout and hand the root to bind, which looks up each id in turn and throws on the first that is
 * absent, so a built binding always has every view.
 */
package databinding;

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
import com.garbenor.migraineapp.R;

/**
 * Binding for item_add_event: the add row at the end of the migraine listing.
 */
public final class ItemAddEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a LinearLayout, not a Button: a click listener set here covers the whole container.
   */
  @NonNull
  public final LinearLayout addButton;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final TextView addLabel;

  private ItemAddEventBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout addButton, @NonNull ImageView addIcon, @NonNull TextView addLabel) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addIcon = addIcon;
    this.addLabel = addLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so bind receives the row's own root; the addView below attaches
    // it when asked.
    View root = inflater.inflate(R.layout.item_add_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddEventBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block, leaving id set to the missing view for the
    // exception message.
    missingId: {
      id = R.id.add_button;
      LinearLayout addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.add_icon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.add_label;
      TextView addLabel = ViewBindings.findChildViewById(rootView, id);
      if (addLabel == null) {
        break missingId;
      }

      // The cast requires the view given to bind to be a LinearLayout, otherwise a
      // ClassCastException is thrown.
      return new ItemAddEventBinding((LinearLayout) rootView, addButton, addIcon, addLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
