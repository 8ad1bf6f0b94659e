/*
 * Binds the icon_row layout, a LinearLayout row with a leading icon, a title and a trailing icon.
 * The inflate methods and bind share one path through bind. Bind requires all three children and
 * reports the first missing one by resource name before any binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class IconRowBinding implements ViewBinding {
   @NonNull
   private final LinearLayout root;

   /**
    * Both icon and trailingIcon are ImageViews and differ only by id: icon_row_icon versus
    * icon_row_trailing_icon.
    */
   @NonNull
   public final ImageView icon;

   @NonNull
   public final TextView title;

   @NonNull
   public final ImageView trailingIcon;

   @NonNull
   public static IconRowBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * When attachToParent is true, parent must be non-null, because the row is added to it by hand
    * below.
    */
   @NonNull
   public static IconRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // Inflating with false keeps the inflated row, not parent, as the view bound, while still
      // taking layout params from parent.
      View root = inflater.inflate(R.layout.icon_row, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static IconRowBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      missingId: {
         id = R.id.icon_row_icon;
         ImageView icon = ViewBindings.findChildViewById(rootView, id);
         if (icon == null) {
            break missingId;
         }

         id = R.id.icon_row_title;
         TextView title = ViewBindings.findChildViewById(rootView, id);
         if (title == null) {
            break missingId;
         }

         id = R.id.icon_row_trailing_icon;
         ImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
         if (trailingIcon == null) {
            break missingId;
         }

         // Children are passed in lookup order: leading icon, title, trailing icon. The root must
         // be a LinearLayout for the cast to succeed.
         return new IconRowBinding((LinearLayout) rootView, icon, title, trailingIcon);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   private IconRowBinding(@NonNull LinearLayout root, @NonNull ImageView icon, @NonNull TextView title,
         @NonNull ImageView trailingIcon) {
      this.root = root;
      this.icon = icon;
      this.title = title;
      this.trailingIcon = trailingIcon;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return root;
   }
}
