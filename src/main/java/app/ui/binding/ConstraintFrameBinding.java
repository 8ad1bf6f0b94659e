/*
 * Binds the constraint_frame layout. bind checks for a FrameLayout child and a TextView, and the
 * constructor separately looks up a LinearLayout under id frame. inflate builds the view tree and
 * hands it to bind. bind either returns a complete binding or throws a NullPointerException naming
 * the id it could not find. The root ConstraintLayout serves both as getRoot's value and as the
 * constraintRoot field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ConstraintFrameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final FrameLayout frameChild;

  @NonNull
  public final TextView textName;

  /**
   * Unlike the fields above, this one is filled by the constructor's own lookup rather than by one
   * of bind's checked searches.
   */
  @NonNull
  public final android.widget.LinearLayout frame;

  private ConstraintFrameBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameChild, @NonNull ConstraintLayout constraintRoot,
      @NonNull TextView textName) {
    this.rootView = rootView;
    this.constraintRoot = constraintRoot;
    this.frameChild = frameChild;
    this.textName = textName;
    // If the view under id frame is not a LinearLayout, this cast throws ClassCastException while
    // the binding is being constructed.
    this.frame = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.frame);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConstraintFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params can be generated; the manual addView below
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.constraint_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintFrameBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // Lookup order decides which id the error names: frame_child is checked before text_name, so
    // if both are missing, frame_child is reported.
    missingId: {
      id = R.id.frame_child;
      FrameLayout frameChild = ViewBindings.findChildViewById(rootView, id);
      if (frameChild == null) {
        break missingId;
      }

      // constraintRoot is the root view itself, so this field and rootView hold the same object.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      return new ConstraintFrameBinding((ConstraintLayout) rootView, frameChild, constraintRoot,
          textName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
