/*
 * Binds the two_label_row layout, a LinearLayout root holding a primary and a secondary TextView.
 * Both inflate methods end in bind. Bind requires the two labels, names the first one it cannot
 * find in a NullPointerException, and otherwise builds a binding whose fields refer to found
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class TwoLabelRowBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   @NonNull
   public final TextView primaryLabel;

   @NonNull
   public final TextView secondaryLabel;

   @NonNull
   public static TwoLabelRowBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * When attachToParent is true, parent must be non-null, since the row is added to it by hand.
    */
   @NonNull
   public static TwoLabelRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // Inflating with false takes layout params from parent without attaching, so the row itself
      // is what bind receives.
      View root = inflater.inflate(R.layout.two_label_row, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static TwoLabelRowBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      missingId: {
         // Both labels are TextViews. If both are missing, only two_label_row_primary is reported,
         // because the break happens at the first failure.
         id = R.id.two_label_row_primary;
         TextView primaryLabel = ViewBindings.findChildViewById(rootView, id);
         if (primaryLabel == null) {
            break missingId;
         }

         id = R.id.two_label_row_secondary;
         TextView secondaryLabel = ViewBindings.findChildViewById(rootView, id);
         if (secondaryLabel == null) {
            break missingId;
         }

         // The root must be a LinearLayout for this cast. Labels are passed primary first,
         // matching the constructor's parameters.
         return new TwoLabelRowBinding((LinearLayout) rootView, primaryLabel, secondaryLabel);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   private TwoLabelRowBinding(@NonNull LinearLayout root, @NonNull TextView primaryLabel,
         @NonNull TextView secondaryLabel) {
      this.root = root;
      this.primaryLabel = primaryLabel;
      this.secondaryLabel = secondaryLabel;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return root;
   }
}
