/*
 * Binds the recyclerList layout, a LinearLayout root with a header, a title, an image, a content
 * area, a recycler and an action button. bind looks up six children in order and throws, naming
 * the first missing one; the footer is the root itself. The constructor then resolves five more
 * views straight from the root by id, outside bind's checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class RecyclerListBinding implements ViewBinding {
  private final LinearLayout root;

  public final Button actionButton;

  public final LinearLayout contentLayout;

  /**
   * Same object as root: bind casts rootView into this field rather than finding a child.
   */
  public final LinearLayout footerLayout;

  public final RelativeLayout headerLayout;

  public final ImageView imageView;

  public final RecyclerView recyclerView;

  public final TextView titleView;

  /**
   * This field and the four below are set in the constructor from root by id, so bind never checks
   * for them.
   */
  @NonNull
  public final android.widget.TextView emptyText;

  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView list;

  @NonNull
  public final android.widget.Button negativeButton;

  @NonNull
  public final android.widget.Button positiveButton;

  private RecyclerListBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
      @NonNull TextView titleView, @NonNull RelativeLayout headerLayout,
      @NonNull ImageView imageView, @NonNull LinearLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout footerLayout) {
    this.root = root;
    this.actionButton = actionButton;
    this.titleView = titleView;
    this.headerLayout = headerLayout;
    this.imageView = imageView;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.footerLayout = footerLayout;
    // A view found under one of these ids but of a different class makes its cast throw
    // ClassCastException while the binding is being built.
    this.emptyText = (android.widget.TextView) ViewBindings.findChildViewById(root, R.id.empty_text);
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(root, R.id.icon);
    this.list = (androidx.recyclerview.widget.RecyclerView) ViewBindings.findChildViewById(root, R.id.list);
    this.negativeButton = (android.widget.Button) ViewBindings.findChildViewById(root, R.id.negative_button);
    this.positiveButton = (android.widget.Button) ViewBindings.findChildViewById(root, R.id.positive_button);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToParent true it must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.recyclerList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.listActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.listHeader;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.listImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.listContent;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.listRecycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // No lookup is made for the footer, so id keeps listRecycler's value. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout footerLayout = (LinearLayout) rootView;

      // rootView is passed as both root and footerLayout, so getRoot() and footerLayout are the
      // same view.
      return new RecyclerListBinding((LinearLayout) rootView, actionButton, titleView, headerLayout,
          imageView, contentLayout, recyclerView, footerLayout);
    }
    // Only the six looked-up ids reach this message; the footer and the five views resolved in the
    // constructor never do.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
