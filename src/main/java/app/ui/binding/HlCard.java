package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the card view MainScreenBinding holds as its searchBar; it looks up no children.
 */
public final class HlCard implements ViewBinding {
  @NonNull
  private final View rootView;

  private HlCard(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HlCard bind(@NonNull View rootView) {
    return new HlCard(rootView);
  }
}
