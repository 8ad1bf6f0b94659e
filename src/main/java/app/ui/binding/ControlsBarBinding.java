/*
 * Typed handle on the controls_bar layout's LinearLayout root. No child view is required, so bind
 * does no lookups and cannot fail on a missing id, only on a root that is not a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resources.R;

/**
 * Binding for controls_bar: the controls bar included by RecordingPanelBinding, with no required children.
 */
public final class ControlsBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ControlsBarBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so the layout's own root is returned; the parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.controls_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsBarBinding bind(@NonNull View rootView) {
    return new ControlsBarBinding((LinearLayout) rootView);
  }
}
