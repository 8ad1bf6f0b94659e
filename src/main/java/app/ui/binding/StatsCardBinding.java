/*
 * Binds the stats_card layout, a ConstraintLayout root with four TextViews and one ImageView, all
 * required. bind looks them up in a fixed order: stats_text1 to stats_text3, then stats_icon, then
 * stats_text4. It either builds the binding with all five or throws naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class StatsCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView statsText1;

  @NonNull
  public final TextView statsText2;

  @NonNull
  public final TextView statsText3;

  @NonNull
  public final ImageView statsIcon;

  @NonNull
  public final TextView statsText4;

  /**
   * The constructor only stores references. Its only caller is bind, after every null check has
   * passed, so a binding never exists with any of these views unset.
   */
  private StatsCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView statsText1,
      @NonNull TextView statsText2, @NonNull TextView statsText3, @NonNull ImageView statsIcon,
      @NonNull TextView statsText4) {
    this.rootView = rootView;
    this.statsText1 = statsText1;
    this.statsText2 = statsText2;
    this.statsText3 = statsText3;
    this.statsIcon = statsIcon;
    this.statsText4 = statsText4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given so the inflater can derive layout params, while attaching is left to
    // addView. attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.stats_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsCardBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.stats_text1;
      TextView statsText1 = ViewBindings.findChildViewById(rootView, id);
      if (statsText1 == null) {
        break missingId;
      }

      id = R.id.stats_text2;
      TextView statsText2 = ViewBindings.findChildViewById(rootView, id);
      if (statsText2 == null) {
        break missingId;
      }

      id = R.id.stats_text3;
      TextView statsText3 = ViewBindings.findChildViewById(rootView, id);
      if (statsText3 == null) {
        break missingId;
      }

      // stats_icon comes between stats_text3 and stats_text4 in the order, so a layout missing
      // both stats_icon and stats_text4 reports stats_icon.
      id = R.id.stats_icon;
      ImageView statsIcon = ViewBindings.findChildViewById(rootView, id);
      if (statsIcon == null) {
        break missingId;
      }

      id = R.id.stats_text4;
      TextView statsText4 = ViewBindings.findChildViewById(rootView, id);
      if (statsText4 == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ConstraintLayout throws
      // ClassCastException here even when all five children exist.
      return new StatsCardBinding((ConstraintLayout) rootView, statsText1, statsText2, statsText3,
          statsIcon, statsText4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
