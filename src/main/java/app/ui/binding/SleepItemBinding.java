/*
 * Binds the sleep_item layout, a FrameLayout with a caption, an icon, a subtitle and a
 * SleepIconContainer. bind requires those four views in order and throws a NullPointerException
 * naming the first absent one. The constructor then looks up title itself without a check, so
 * title is null whenever no view with that id is found.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

import com.garbenor.migraineapp.view.widget.SleepIconContainer;

public final class SleepItemBinding implements ViewBinding {
  private final FrameLayout root;

  public final TextView caption;

  public final ImageView icon;

  public final TextView subtitle;

  public final SleepIconContainer sleepIcons;

  /**
   * Set in the constructor rather than passed from bind. Unlike the four required views it has no
   * presence check, so callers must handle null.
   */
  @NonNull
  public final android.widget.TextView title;

  private SleepItemBinding(FrameLayout root, TextView caption,
      ImageView icon, TextView subtitle,
      SleepIconContainer sleepIcons) {
    this.root = root;
    this.caption = caption;
    this.icon = icon;
    this.subtitle = subtitle;
    this.sleepIcons = sleepIcons;
    this.title = (android.widget.TextView) ViewBindings.findChildViewById(root, R.id.title);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static SleepItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SleepItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sleep_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if item_caption and sleep_item_icon resolve but sleep_item_subtitle is absent, id
   * stays at sleep_item_subtitle and sleep_icons is never searched. rootView must be a FrameLayout
   * for the final cast.
   */
  public static SleepItemBinding bind(View rootView) {
    int id;
    missingId: {
      // item_caption is the same id EntryFormBinding uses for its caption. Here it must resolve to
      // a TextView.
      id = R.id.item_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.sleep_item_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.sleep_item_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.sleep_icons;
      // A view of any other type under sleep_icons fails the cast at this assignment, before the
      // null check runs.
      SleepIconContainer sleepIcons = ViewBindings.findChildViewById(rootView, id);
      if (sleepIcons == null) {
        break missingId;
      }

      return new SleepItemBinding((FrameLayout) rootView, caption, icon, subtitle, sleepIcons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
