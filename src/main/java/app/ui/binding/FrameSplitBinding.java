/*
 * Binds the frame_split layout, whose root is a FrameLayout. bind requires left_block, right_block
 * and split_container in that order; it stops at the first one missing and throws a
 * NullPointerException naming it. After that, the constructor looks up content, left and right by
 * itself. inflate builds the tree and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class FrameSplitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout leftBlock;

  @NonNull
  public final LinearLayout rightBlock;

  @NonNull
  public final FrameLayout splitContainer;

  /**
   * content, left and right are set by the constructor's own id lookups. bind's missing-view
   * checks do not cover them.
   */
  @NonNull
  public final android.widget.LinearLayout content;

  @NonNull
  public final android.widget.LinearLayout left;

  @NonNull
  public final android.widget.LinearLayout right;

  private FrameSplitBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout leftBlock,
      @NonNull LinearLayout rightBlock, @NonNull FrameLayout splitContainer) {
    this.rootView = rootView;
    this.leftBlock = leftBlock;
    this.rightBlock = rightBlock;
    this.splitContainer = splitContainer;
    // Each of these casts throws ClassCastException if the view found under that id is not a
    // LinearLayout.
    this.content = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.content);
    this.left = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.left);
    this.right = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.right);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameSplitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameSplitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the view is added to it by
    // hand after inflating with attachToRoot false.
    View root = inflater.inflate(R.layout.frame_split, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameSplitBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // Breaking out with id still set lets the throw name the first missing view. For example, if
    // right_block is absent, the message names right_block and split_container is never looked up.
    missingId: {
      id = R.id.left_block;
      LinearLayout leftBlock = ViewBindings.findChildViewById(rootView, id);
      if (leftBlock == null) {
        break missingId;
      }

      id = R.id.right_block;
      LinearLayout rightBlock = ViewBindings.findChildViewById(rootView, id);
      if (rightBlock == null) {
        break missingId;
      }

      id = R.id.split_container;
      FrameLayout splitContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitContainer == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout for this cast to succeed; split_container is a
      // separate child found beneath that root.
      return new FrameSplitBinding((FrameLayout) rootView, leftBlock, rightBlock, splitContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
