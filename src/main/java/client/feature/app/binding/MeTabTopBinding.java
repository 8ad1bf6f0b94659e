/*
 * Gives typed access to the me_tab_top layout: a scroll view plus three rows and containers, bound
 * by MeTabBinding as its included top section. bind checks the four ids in order. It either
 * returns a holder with all of them set or throws a NullPointerException naming the first id it
 * could not find.
 */
package client.feature.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.garbenor.migraineapp.R;

/**
 * Binding for me_tab_top: welcome and record-migraine rows.
 */
public final class MeTabTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView scrollMainScreen;

  @NonNull
  public final LinearLayout layoutWelcome;

  @NonNull
  public final LinearLayout layoutMigraineNow;

  @NonNull
  public final LinearLayout cardContainer;

  private MeTabTopBinding(@NonNull LinearLayout rootView, @NonNull ScrollView scrollMainScreen, @NonNull LinearLayout layoutWelcome, @NonNull LinearLayout layoutMigraineNow, @NonNull LinearLayout cardContainer) {
    this.rootView = rootView;
    this.scrollMainScreen = scrollMainScreen;
    this.layoutWelcome = layoutWelcome;
    this.layoutMigraineNow = layoutMigraineNow;
    this.cardContainer = cardContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeTabTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeTabTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and then added by hand, so the parent only supplies layout params during
    // inflation.
    View root = inflater.inflate(R.layout.me_tab_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeTabTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants, not the root view
      // itself.
      id = R.id.scroll_main_screen;
      ScrollView scrollMainScreen = ViewBindings.findChildViewById(rootView, id);
      if (scrollMainScreen == null) {
        break missingId;
      }

      id = R.id.layout_welcome;
      LinearLayout layoutWelcome = ViewBindings.findChildViewById(rootView, id);
      if (layoutWelcome == null) {
        break missingId;
      }

      id = R.id.layout_migraine_now;
      LinearLayout layoutMigraineNow = ViewBindings.findChildViewById(rootView, id);
      if (layoutMigraineNow == null) {
        break missingId;
      }

      id = R.id.card_container;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order; three of them are LinearLayouts,
      // so swapping two would still compile.
      return new MeTabTopBinding((LinearLayout) rootView, scrollMainScreen, layoutWelcome, layoutMigraineNow, cardContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
