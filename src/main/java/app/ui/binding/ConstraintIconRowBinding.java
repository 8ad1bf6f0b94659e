/*
 * Binds the constraint_icon_row layout, a ConstraintLayout root holding a title, an icon and a
 * value text. Both inflate methods end in bind. Bind fails on the first of the three ids it cannot
 * find, and otherwise returns a binding whose fields all point at found views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ConstraintIconRowBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout root;

   @NonNull
   public final ImageView icon;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final TextView valueText;

   @NonNull
   public static ConstraintIconRowBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * When attachToParent is true, parent must be non-null, because it is dereferenced below to add
    * the row.
    */
   @NonNull
   public static ConstraintIconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // parent only supplies layout params here. Attachment happens below when asked, so the view
      // bound is this row, not parent.
      View root = inflater.inflate(R.layout.constraint_icon_row, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ConstraintIconRowBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      missingId: {
         // The title is checked before the icon. A row missing both therefore reports
         // constraint_icon_row_title.
         id = R.id.constraint_icon_row_title;
         TextView titleText = ViewBindings.findChildViewById(rootView, id);
         if (titleText == null) {
            break missingId;
         }

         id = R.id.constraint_icon_row_icon;
         ImageView icon = ViewBindings.findChildViewById(rootView, id);
         if (icon == null) {
            break missingId;
         }

         id = R.id.constraint_icon_row_value;
         TextView valueText = ViewBindings.findChildViewById(rootView, id);
         if (valueText == null) {
            break missingId;
         }

         // The cast requires a ConstraintLayout root. A wrong root type throws ClassCastException
         // even when all three children exist.
         return new ConstraintIconRowBinding((ConstraintLayout) rootView, titleText, icon, valueText);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   private ConstraintIconRowBinding(@NonNull ConstraintLayout root, @NonNull TextView titleText,
         @NonNull ImageView icon, @NonNull TextView valueText) {
      this.root = root;
      this.titleText = titleText;
      this.icon = icon;
      this.valueText = valueText;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
      return root;
   }
}
