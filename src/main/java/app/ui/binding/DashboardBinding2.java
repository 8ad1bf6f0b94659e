/*
 * Holds typed references to the views of the dashboard2 layout so callers can reach them without
 * their own lookups. A caller either inflates the layout through one of the inflate overloads,
 * which then hand the new root to bind, or passes an already inflated root straight to bind. bind
 * resolves each required child by resource id in a fixed order, stops at the first one that is
 * absent and throws with that id's name, and otherwise passes every view to the private
 * constructor in a single call. All fields are final and are set once, so a binding does not
 * change after it is built.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.R;

/**
 * Implements ViewBinding, so getRoot returns the top-level ConstraintLayout. Instances come only
 * from bind, because the constructor is private.
 */
public final class DashboardBinding2 implements ViewBinding {
  /**
   * The inflated layout's top view. getRoot returns it, and bind requires it to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button extraButton;

  @NonNull
  public final FrameLayout extraFrame;

  @NonNull
  public final ImageView extraImage;

  @NonNull
  public final LinearLayout extraLayout;

  @NonNull
  public final TextView extraText1;

  @NonNull
  public final TextView extraText2;

  @NonNull
  public final TextView extraText3;

  @NonNull
  public final TextView extraText4;

  /**
   * Not looked up by id: bind sets it to the same object as rootView, so this field and getRoot()
   * refer to one view.
   */
  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * A nested binding rather than a view. bind finds the included_panel child and wraps it with
   * SimpleTextBinding.bind.
   */
  @NonNull
  public final SimpleTextBinding includedPanel;

  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final RecyclerView secondListView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final View spacer;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final ImageView noteImage;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  /**
   * Parameters come in a different order from the field declarations, and many share a type. A
   * swapped argument still compiles, so bind must pass them in exactly this order.
   */
  private DashboardBinding2(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull ImageView badgeImage, @NonNull Button cancelButton,
      @NonNull LinearLayout contentLayout, @NonNull Button extraButton,
      @NonNull FrameLayout extraFrame, @NonNull ImageView extraImage,
      @NonNull LinearLayout extraLayout, @NonNull TextView extraText1,
      @NonNull TextView extraText2, @NonNull TextView extraText3, @NonNull TextView extraText4,
      @NonNull ConstraintLayout footerLayout, @NonNull SimpleTextBinding includedPanel,
      @NonNull LineChart lineChart, @NonNull TextView noteText,
      @NonNull FrameLayout overlayFrame, @NonNull Button primaryButton,
      @NonNull RecyclerView secondListView, @NonNull Button secondaryButton,
      @NonNull TextView titleText, @NonNull View spacer, @NonNull View separator,
      @NonNull ImageView noteImage, @NonNull TextView valueText, @NonNull TextView labelText,
      @NonNull ImageView iconImage, @NonNull LinearLayout leftPanel,
      @NonNull RecyclerView listView, @NonNull LinearLayout rightPanel,
      @NonNull TextView unitText, @NonNull View divider, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.badgeImage = badgeImage;
    this.cancelButton = cancelButton;
    this.contentLayout = contentLayout;
    this.extraButton = extraButton;
    this.extraFrame = extraFrame;
    this.extraImage = extraImage;
    this.extraLayout = extraLayout;
    this.extraText1 = extraText1;
    this.extraText2 = extraText2;
    this.extraText3 = extraText3;
    this.extraText4 = extraText4;
    this.footerLayout = footerLayout;
    this.includedPanel = includedPanel;
    this.lineChart = lineChart;
    this.noteText = noteText;
    this.overlayFrame = overlayFrame;
    this.separator = separator;
    this.iconImage = iconImage;
    this.leftPanel = leftPanel;
    this.listView = listView;
    this.secondListView = secondListView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.titleText = titleText;
    this.rightPanel = rightPanel;
    this.spacer = spacer;
    this.unitText = unitText;
    this.noteImage = noteImage;
    this.valueText = valueText;
    this.labelText = labelText;
    this.divider = divider;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout params from, so the caller
   * must add the returned root to a view group itself.
   */
  @NonNull
  public static DashboardBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Attaching is
    // always left to the next step, so this call returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dashboard2, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding2 bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // The labelled block lets any failed lookup break out past the return. Reaching the code after
    // the block therefore always means id holds the first missing view's id.
    missingId: {
      // Lookups run in this fixed order and stop at the first absent view. If both title_text and
      // list_view were missing, the exception would name title_text only.
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.included_panel;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The included layout's root is wrapped in its own binding here, before the remaining
      // lookups run.
      SimpleTextBinding binding_includedPanel = SimpleTextBinding.bind(includedPanel);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.line_chart;
      // The generic lookup takes its type, LineChart, from the variable. A view of another class
      // under this id would fail with ClassCastException here instead of producing the
      // missing-view message.
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.right_panel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.second_list_view;
      RecyclerView secondListView = ViewBindings.findChildViewById(rootView, id);
      if (secondListView == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is cast to ConstraintLayout. A root of any other
      // type throws ClassCastException at this point, after all the earlier lookups have already
      // succeeded.
      ConstraintLayout footerLayout = (ConstraintLayout) rootView;

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.badge_image;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.note_image;
      ImageView noteImage = ViewBindings.findChildViewById(rootView, id);
      if (noteImage == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.unit_text;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.extra_button;
      Button extraButton = ViewBindings.findChildViewById(rootView, id);
      if (extraButton == null) {
        break missingId;
      }

      id = R.id.extra_frame;
      FrameLayout extraFrame = ViewBindings.findChildViewById(rootView, id);
      if (extraFrame == null) {
        break missingId;
      }

      id = R.id.extra_image;
      ImageView extraImage = ViewBindings.findChildViewById(rootView, id);
      if (extraImage == null) {
        break missingId;
      }

      id = R.id.extra_layout;
      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.extra_text1;
      TextView extraText1 = ViewBindings.findChildViewById(rootView, id);
      if (extraText1 == null) {
        break missingId;
      }

      id = R.id.extra_text2;
      TextView extraText2 = ViewBindings.findChildViewById(rootView, id);
      if (extraText2 == null) {
        break missingId;
      }

      id = R.id.extra_text3;
      TextView extraText3 = ViewBindings.findChildViewById(rootView, id);
      if (extraText3 == null) {
        break missingId;
      }

      id = R.id.extra_text4;
      TextView extraText4 = ViewBindings.findChildViewById(rootView, id);
      if (extraText4 == null) {
        break missingId;
      }

      // The root is cast again for the constructor; footerLayout above is the same reference.
      return new DashboardBinding2((ConstraintLayout) rootView, actionButton, badgeImage,
          cancelButton, contentLayout, extraButton, extraFrame, extraImage, extraLayout, extraText1,
          extraText2, extraText3, extraText4, footerLayout, binding_includedPanel, lineChart,
          noteText, overlayFrame, primaryButton, secondListView, secondaryButton, titleText, spacer,
          separator, noteImage, valueText, labelText, iconImage, leftPanel, listView, rightPanel,
          unitText, divider, subtitleText);
    }
    // This line is only reached by a break out of the block. getResourceName turns the saved id
    // into its full package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind reports a layout that lacks a required view with a NullPointerException, not a null
    // return, so callers never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
