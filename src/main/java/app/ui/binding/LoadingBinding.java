/*
 * Binds the loading layout, a LinearLayout holding a ProgressBar, a Lottie animation view and two
 * text views. bind requires those four and throws a NullPointerException naming the first one
 * absent. The constructor then looks up two more views with no presence check, so those two fields
 * hold null whenever their ids are not found.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.resources.R;

public final class LoadingBinding implements ViewBinding {
  private final LinearLayout root;

  public final ProgressBar progressBar;

  public final LottieAnimationView animation;

  public final TextView message;

  public final TextView detail;

  /**
   * Found in the constructor, not in bind, and never checked. Code reading it must allow for null
   * when the layout lacks dialog_loading_lottie_progress_bar.
   */
  @NonNull
  public final android.widget.ProgressBar dialogLoadingLottieProgressBar;

  /**
   * Typed as a plain View, so any view found under this id passes the cast.
   */
  @NonNull
  public final android.view.View dialogLoadingLottieProgressIndeterminate;

  private LoadingBinding(LinearLayout root, ProgressBar progressBar,
      LottieAnimationView animation, TextView message,
      TextView detail) {
    this.root = root;
    this.progressBar = progressBar;
    this.animation = animation;
    this.message = message;
    this.detail = detail;
    this.dialogLoadingLottieProgressBar = (android.widget.ProgressBar) ViewBindings.findChildViewById(root, R.id.dialog_loading_lottie_progress_bar);
    this.dialogLoadingLottieProgressIndeterminate = (android.view.View) ViewBindings.findChildViewById(root, R.id.dialog_loading_lottie_progress_indeterminate);
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static LoadingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoadingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: with loading_progress_bar and loading_animation present but loading_message missing,
   * id is left at loading_message and its resource name ends the message. loading_detail is never
   * searched.
   */
  public static LoadingBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.loading_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.loading_animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.loading_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.loading_detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      return new LoadingBinding((LinearLayout) rootView, progressBar, animation, message, detail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
