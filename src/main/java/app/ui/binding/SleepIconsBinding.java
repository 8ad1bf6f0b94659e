/*
 * Binds the sleep_icons layout: a FrameLayout root with an inner frame, two icons, a
 * SleepIconContainer and four labels. Both inflate methods end in bind, which requires eight
 * children and throws a NullPointerException naming the first one absent. The constructor stores
 * those eight, then also looks up imgNotes and textSleepEventSourceType under the root. bind does
 * not check those two, so their presence is not a condition for building the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbenor.migraineapp.view.widget.SleepIconContainer;

import app.resources.R;

public final class SleepIconsBinding implements ViewBinding {
   @NonNull
   private final FrameLayout root;

   @NonNull
   public final FrameLayout iconFrame;

   /**
    * Found under sleep_icons_container. It is looked up after both icons, though declared before
    * them.
    */
   @NonNull
   public final SleepIconContainer iconContainer;

   @NonNull
   public final ImageView firstIcon;

   @NonNull
   public final TextView firstLabel;

   @NonNull
   public final ImageView secondIcon;

   @NonNull
   public final TextView secondLabel;

   @NonNull
   public final TextView thirdLabel;

   @NonNull
   public final TextView fourthLabel;

   @NonNull
   public static SleepIconsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * When attachToParent is true, parent must be non-null, because the root is added to it below.
    */
   @NonNull
   public static SleepIconsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // Passing false still lets parent shape the layout params, while keeping the inflated root
      // as the view that bind receives.
      View root = inflater.inflate(R.layout.sleep_icons, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static SleepIconsBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      missingId: {
         // Lookup order differs from field order: the frame, both icons, the container, then the
         // four labels. With several views missing, the first one in this order is the one
         // reported.
         id = R.id.sleep_icons_frame;
         FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
         if (iconFrame == null) {
            break missingId;
         }

         id = R.id.sleep_icons_first_icon;
         ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
         if (firstIcon == null) {
            break missingId;
         }

         id = R.id.sleep_icons_second_icon;
         ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
         if (secondIcon == null) {
            break missingId;
         }

         id = R.id.sleep_icons_container;
         SleepIconContainer iconContainer = ViewBindings.findChildViewById(rootView, id);
         if (iconContainer == null) {
            break missingId;
         }

         id = R.id.sleep_icons_first_label;
         TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
         if (firstLabel == null) {
            break missingId;
         }

         id = R.id.sleep_icons_second_label;
         TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
         if (secondLabel == null) {
            break missingId;
         }

         id = R.id.sleep_icons_third_label;
         TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
         if (thirdLabel == null) {
            break missingId;
         }

         id = R.id.sleep_icons_fourth_label;
         TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
         if (fourthLabel == null) {
            break missingId;
         }

         // The constructor takes iconFrame, firstIcon, secondIcon and iconContainer in lookup
         // order, not field order. The two ImageViews and the four TextViews each share a type, so
         // a swap would compile.
         return new SleepIconsBinding((FrameLayout) rootView, iconFrame, firstIcon, secondIcon, iconContainer, firstLabel,
               secondLabel, thirdLabel, fourthLabel);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

  /**
   * Set in the constructor by a lookup under root, after the eight checked fields. bind's
   * missing-view check does not cover it.
   */
  @NonNull
  public final android.widget.ImageView imgNotes;

  /**
   * Filled the same way as imgNotes, from the text_sleep_event_source_type id, in the constructor.
   */
  @NonNull
  public final android.widget.TextView textSleepEventSourceType;

   private SleepIconsBinding(@NonNull FrameLayout root, @NonNull FrameLayout iconFrame,
         @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull SleepIconContainer iconContainer,
         @NonNull TextView firstLabel, @NonNull TextView secondLabel, @NonNull TextView thirdLabel,
         @NonNull TextView fourthLabel) {
      this.root = root;
      this.iconFrame = iconFrame;
      this.firstIcon = firstIcon;
      this.secondIcon = secondIcon;
      this.iconContainer = iconContainer;
      this.firstLabel = firstLabel;
      this.secondLabel = secondLabel;
      this.thirdLabel = thirdLabel;
      this.fourthLabel = fourthLabel;
    this.imgNotes = (android.widget.ImageView) ViewBindings.findChildViewById(root, R.id.img_notes);
    this.textSleepEventSourceType = (android.widget.TextView) ViewBindings.findChildViewById(root, R.id.text_sleep_event_source_type);
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return root;
   }
}
