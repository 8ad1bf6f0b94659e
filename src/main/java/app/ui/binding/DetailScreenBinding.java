/*
 * Binds the detail_screen layout to typed fields in two passes. First, bind checks twenty children
 * one at a time in a fixed order and passes them to the private constructor. The constructor then
 * fetches eleven more through requireChild. Both passes fail with the same NullPointerException
 * message naming the resource id, so a missing view surfaces from a bind call either way. inflate
 * builds the tree and delegates to bind, and getRoot returns the ConstraintLayout at the top of
 * the tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class DetailScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields from button through vsyncMotion are filled from bind's lookups and arrive through
   * the constructor's parameters.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final FrameLayout cardContainer;

  @NonNull
  public final ImageView centerIcon;

  @NonNull
  public final ImageView centerImage;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconLeft;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final ConstraintLayout scrollContent;

  @NonNull
  public final ImageView tabIcon;

  @NonNull
  public final TextView tabLabel;

  @NonNull
  public final TextView tabSubLabel;

  @NonNull
  public final LinearLayout tabbedFrame1;

  @NonNull
  public final TextView textValue1;

  @NonNull
  public final LinearLayout tabbedFrame2;

  @NonNull
  public final ScrollView scrollViewFrame;

  @NonNull
  public final TextView textValue2;

  @NonNull
  public final RecyclerView verticalList;

  @NonNull
  public final TextView vsync1;

  @NonNull
  public final TextView vsync2;

  @NonNull
  public final FrameLayout vsyncMotion;

  /**
   * The fields from here through titleText are not passed in. Instead, the constructor resolves
   * each one through requireChild, which checks both that the view is present and that it has the
   * declared type.
   */
  @NonNull
  public final android.widget.Button actionButton;

  @NonNull
  public final android.widget.LinearLayout container;

  @NonNull
  public final android.widget.ImageView imageBottom;

  @NonNull
  public final android.widget.ImageView imageTop;

  @NonNull
  public final android.widget.LinearLayout mbPlusContainer;

  @NonNull
  public final android.view.View overlay;

  @NonNull
  public final android.widget.LinearLayout previouslyConnectedContainer;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerList;

  @NonNull
  public final android.widget.ScrollView scrollArea;

  @NonNull
  public final android.widget.TextView subtitle;

  @NonNull
  public final android.widget.TextView titleText;

  /**
   * Takes the twenty views bind found, in the exact order bind passes them. Several parameters
   * share a type, such as the ImageView and TextView ones. Reordering those would still compile
   * but would silently swap which view lands in which field.
   */
  private DetailScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull FrameLayout cardContainer, @NonNull ImageView centerIcon,
      @NonNull ImageView centerImage, @NonNull View divider, @NonNull ImageView iconLeft,
      @NonNull TextView nameLabel, @NonNull ConstraintLayout scrollContent,
      @NonNull ImageView tabIcon, @NonNull TextView tabLabel, @NonNull TextView tabSubLabel,
      @NonNull LinearLayout tabbedFrame1, @NonNull TextView textValue1,
      @NonNull LinearLayout tabbedFrame2, @NonNull ScrollView scrollViewFrame,
      @NonNull TextView textValue2, @NonNull RecyclerView verticalList, @NonNull TextView vsync1,
      @NonNull TextView vsync2, @NonNull FrameLayout vsyncMotion) {
    this.rootView = rootView;
    this.button = button;
    this.cardContainer = cardContainer;
    this.centerIcon = centerIcon;
    this.centerImage = centerImage;
    this.divider = divider;
    this.iconLeft = iconLeft;
    this.nameLabel = nameLabel;
    this.scrollContent = scrollContent;
    this.tabIcon = tabIcon;
    this.tabLabel = tabLabel;
    this.tabSubLabel = tabSubLabel;
    this.tabbedFrame1 = tabbedFrame1;
    this.textValue1 = textValue1;
    this.tabbedFrame2 = tabbedFrame2;
    this.scrollViewFrame = scrollViewFrame;
    this.textValue2 = textValue2;
    this.verticalList = verticalList;
    this.vsync1 = vsync1;
    this.vsync2 = vsync2;
    this.vsyncMotion = vsyncMotion;
    // Each requireChild call can throw, so construction succeeds only if all eleven views exist
    // with the expected classes. If several are missing, the first one in this sequence is the one
    // reported.
    this.actionButton = requireChild(rootView, R.id.action_button, android.widget.Button.class);
    this.container = requireChild(rootView, R.id.container, android.widget.LinearLayout.class);
    this.imageBottom = requireChild(rootView, R.id.image_bottom, android.widget.ImageView.class);
    this.imageTop = requireChild(rootView, R.id.image_top, android.widget.ImageView.class);
    this.mbPlusContainer = requireChild(rootView, R.id.mb_plus_container, android.widget.LinearLayout.class);
    this.overlay = requireChild(rootView, R.id.overlay, android.view.View.class);
    this.previouslyConnectedContainer = requireChild(rootView, R.id.previously_connected_container, android.widget.LinearLayout.class);
    this.recyclerList = requireChild(rootView, R.id.recycler_list, androidx.recyclerview.widget.RecyclerView.class);
    this.scrollArea = requireChild(rootView, R.id.scroll_area, android.widget.ScrollView.class);
    this.subtitle = requireChild(rootView, R.id.subtitle, android.widget.TextView.class);
    this.titleText = requireChild(rootView, R.id.title_text, android.widget.TextView.class);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; when attachToParent is true, parent must be
    // non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.detail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // id is reassigned before each lookup, so when a check breaks out, the throw below names
    // exactly the missing view. Only the first absent id in this sequence is reported. For
    // example, if both divider and tab_icon are missing, the message names divider.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.card_container;
      FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.center_icon;
      ImageView centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.center_image;
      ImageView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon_left;
      ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      // The generic result is cast to ConstraintLayout at this assignment, so if scroll_content is
      // some other kind of view, the result is a ClassCastException, not the missing-view error.
      ConstraintLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tab_icon;
      ImageView tabIcon = ViewBindings.findChildViewById(rootView, id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tab_label;
      TextView tabLabel = ViewBindings.findChildViewById(rootView, id);
      if (tabLabel == null) {
        break missingId;
      }

      id = R.id.tab_sub_label;
      TextView tabSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (tabSubLabel == null) {
        break missingId;
      }

      id = R.id.tabbed_frame1;
      LinearLayout tabbedFrame1 = ViewBindings.findChildViewById(rootView, id);
      if (tabbedFrame1 == null) {
        break missingId;
      }

      id = R.id.text_value1;
      TextView textValue1 = ViewBindings.findChildViewById(rootView, id);
      if (textValue1 == null) {
        break missingId;
      }

      id = R.id.tabbed_frame2;
      LinearLayout tabbedFrame2 = ViewBindings.findChildViewById(rootView, id);
      if (tabbedFrame2 == null) {
        break missingId;
      }

      id = R.id.scroll_view_frame;
      ScrollView scrollViewFrame = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewFrame == null) {
        break missingId;
      }

      id = R.id.text_value2;
      TextView textValue2 = ViewBindings.findChildViewById(rootView, id);
      if (textValue2 == null) {
        break missingId;
      }

      id = R.id.vertical_list;
      RecyclerView verticalList = ViewBindings.findChildViewById(rootView, id);
      if (verticalList == null) {
        break missingId;
      }

      id = R.id.vsync1;
      TextView vsync1 = ViewBindings.findChildViewById(rootView, id);
      if (vsync1 == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView vsync2 = ViewBindings.findChildViewById(rootView, id);
      if (vsync2 == null) {
        break missingId;
      }

      id = R.id.vsync_motion;
      FrameLayout vsyncMotion = ViewBindings.findChildViewById(rootView, id);
      if (vsyncMotion == null) {
        break missingId;
      }

      // The root cast requires the top element of detail_screen to be a ConstraintLayout. The
      // constructor may still throw from its requireChild calls after this point.
      return new DetailScreenBinding((ConstraintLayout) rootView, button, cardContainer, centerIcon,
          centerImage, divider, iconLeft, nameLabel, scrollContent, tabIcon, tabLabel, tabSubLabel,
          tabbedFrame1, textValue1, tabbedFrame2, scrollViewFrame, textValue2, verticalList, vsync1,
          vsync2, vsyncMotion);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message. It
    // throws Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Looks up id beneath rootView and returns the view cast to type. isInstance is false for null,
   * so this one check covers both a missing view and a view of the wrong class, and both raise the
   * same NullPointerException that bind uses. For example, for overlay, where type is View.class,
   * any view found passes; only absence fails.
   */
  @NonNull
  private static <T extends View> T requireChild(@NonNull View rootView, int id,
      @NonNull Class<T> type) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (!type.isInstance(view)) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return type.cast(view);
  }
}
