/*
 * Binds the detail_panel layout, a FrameLayout with a header, buttons, an icon, a divider, a
 * RecyclerView and several text and image views. bind resolves fourteen children in a fixed order
 * and throws a NullPointerException naming the first one absent. The item_header child is not kept
 * as a plain view; bind wraps it in a nested SimpleTextBinding, and callers reach it through that
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

import com.google.android.material.button.MaterialButton;

public final class DetailPanelBinding implements ViewBinding {
  private final FrameLayout root;

  public final LinearLayout header;

  public final MaterialButton actionButton;

  /**
   * Built from the item_header view by SimpleTextBinding.bind; this class holds no plain View
   * field for item_header.
   */
  public final SimpleTextBinding itemHeader;

  public final Button buttonOne;

  public final Button buttonTwo;

  public final ImageView icon;

  public final View divider;

  public final RecyclerView recyclerView;

  public final TextView title;

  public final LinearLayout footer;

  public final TextView caption;

  public final ImageView badge;

  public final TextView description;

  public final TextView subtitle;

  private DetailPanelBinding(FrameLayout root, LinearLayout header,
      MaterialButton actionButton, SimpleTextBinding itemHeader,
      Button buttonOne, Button buttonTwo, ImageView icon,
      View divider, RecyclerView recyclerView, TextView title,
      LinearLayout footer, TextView caption, ImageView badge,
      TextView description, TextView subtitle) {
    this.root = root;
    this.header = header;
    this.actionButton = actionButton;
    this.itemHeader = itemHeader;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.icon = icon;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.title = title;
    this.footer = footer;
    this.caption = caption;
    this.badge = badge;
    this.description = description;
    this.subtitle = subtitle;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static DetailPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DetailPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The view is added to parent only after
    // inflation, and bind runs whether or not it was attached.
    View root = inflater.inflate(R.layout.detail_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if header, action_button and item_header are found but detail_button_one is missing,
   * the break leaves id at detail_button_one, and its full resource name ends the message. The ids
   * after it are never searched. rootView must be a FrameLayout for the final cast.
   */
  public static DetailPanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.item_header;
      View itemHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemHeader == null) {
        break missingId;
      }
      // The nested bind runs as soon as item_header is found, before detail_button_one and the
      // later ids are checked. Any exception it throws leaves this method directly rather than
      // through the missingId path.
      SimpleTextBinding binding_itemHeader = SimpleTextBinding.bind(itemHeader);

      id = R.id.detail_button_one;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.detail_button_two;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      // The icon field comes from the icon_image id, the same id EntryFormBinding uses for
      // badgeIcon and ActionBarBinding for iconImage.
      id = R.id.icon_image;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.detail_recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.detail_footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.detail_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.detail_badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.detail_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      return new DetailPanelBinding((FrameLayout) rootView, header, actionButton,
          binding_itemHeader, buttonOne, buttonTwo, icon, divider, recyclerView, title, footer,
          caption, badge, description, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
