/*
 * Binds the recycler layout, whose FrameLayout root wraps a single RecyclerView found under
 * recycler_list. Inflation and binding both end in bind, which throws a NullPointerException
 * naming recycler_list when that view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class RecyclerBinding implements ViewBinding {
   @NonNull
   private final FrameLayout root;

   @NonNull
   public final RecyclerView recyclerView;

   @NonNull
   public static RecyclerBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * When attachToParent is true, parent must be non-null, since it is dereferenced to add the
    * root.
    */
   @NonNull
   public static RecyclerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // parent supplies layout params only. Attaching by hand keeps the value passed to bind as
      // this layout's root, not parent.
      View root = inflater.inflate(R.layout.recycler, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static RecyclerBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      missingId: {
         id = R.id.recycler_list;
         RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
         if (recyclerView == null) {
            break missingId;
         }

         // Reached only when the list was found. rootView must be a FrameLayout, or the cast
         // throws.
         return new RecyclerBinding((FrameLayout) rootView, recyclerView);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   private RecyclerBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView) {
      this.root = root;
      this.recyclerView = recyclerView;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return root;
   }
}
