/*
 * Binds the calendar_item layout, a ConstraintLayout holding an icon, a Group, a Lottie animation
 * view and two text views. bind resolves five children in order and stops at the first absent one,
 * reporting its resource name in a NullPointerException. The container field is not looked up; it
 * is the root view itself, so root and container always refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.resources.R;

public final class CalendarItemBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ImageView icon;

  public final Group group;

  public final LottieAnimationView animation;

  /**
   * Same object as root, assigned from the cast in bind rather than found by id.
   */
  public final ConstraintLayout container;

  public final TextView title;

  public final TextView subtitle;

  private CalendarItemBinding(ConstraintLayout root, ImageView icon,
      Group group, LottieAnimationView animation,
      ConstraintLayout container, TextView title,
      TextView subtitle) {
    this.root = root;
    this.icon = icon;
    this.group = group;
    this.animation = animation;
    this.container = container;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static CalendarItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CalendarItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calendar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CalendarItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.calendar_item_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The Group must be present for binding to succeed, like every other looked-up view here.
      id = R.id.calendar_item_group;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.calendar_item_animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      // This cast happens before the title lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException even when later ids would also be missing.
      ConstraintLayout container = (ConstraintLayout) rootView;
      id = R.id.calendar_item_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.calendar_item_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new CalendarItemBinding((ConstraintLayout) rootView, icon, group, animation, container,
          title, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
