/*
 * Binds the list_panel layout, which has a LinearLayout root. bind requires five children in a
 * fixed order and throws a NullPointerException naming the first one missing. After the checked
 * views are stored, the constructor separately looks up icon, list and title under ids of their
 * own. Some field names differ from their ids, so the lookups in bind show which view each field
 * actually holds. inflate builds the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ListPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  /**
   * Holds the view found under id divider.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final ConstraintLayout panelRoot;

  @NonNull
  public final ImageView titleIcon;

  /**
   * Holds the view found under id list_title. The title field below is a separate lookup, under id
   * title.
   */
  @NonNull
  public final TextView titleText;

  /**
   * icon, list and title are set by the constructor's direct lookups, apart from bind's checks.
   */
  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final android.widget.ListView list;

  @NonNull
  public final android.widget.TextView title;

  /**
   * The argument order, with titleIcon, panelRoot, titleText, listView and overlayView, matches
   * bind's lookup order, not the order of the field declarations.
   */
  private ListPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView titleIcon,
      @NonNull ConstraintLayout panelRoot, @NonNull TextView titleText,
      @NonNull ListView listView, @NonNull View overlayView) {
    this.rootView = rootView;
    this.listView = listView;
    this.overlayView = overlayView;
    this.panelRoot = panelRoot;
    this.titleIcon = titleIcon;
    this.titleText = titleText;
    // Each cast throws ClassCastException if the view found under that id has a different class.
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
    this.list = (android.widget.ListView) ViewBindings.findChildViewById(rootView, R.id.list);
    this.title = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.title);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the new root parent-derived layout params; the
    // addView below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // The ids checked here are title_icon, panel_root, list_title, list_view and divider. If any
    // is absent, the break leaves id on that one, so the message names it.
    missingId: {
      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.panel_root;
      ConstraintLayout panelRoot = ViewBindings.findChildViewById(rootView, id);
      if (panelRoot == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.divider;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout, matching what
      // getRoot returns.
      return new ListPanelBinding((LinearLayout) rootView, titleIcon, panelRoot, titleText,
          listView, overlayView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
