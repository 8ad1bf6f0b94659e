/*
 * Holds the views of the features_action_bar layout. inflate creates the layout and passes its
 * root to bind, which looks up the required children by id in a fixed order. It fails with a
 * NullPointerException naming the first id it cannot find; a root that is not a LinearLayout fails
 * the cast instead.
 */
package common.framework.android.databinding;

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
import com.garbenor.migraineapp.R;

/**
 * Binding for features_action_bar: back action and title.
 */
public final class FeaturesActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the id im_actionbar_backaction.
   */
  @NonNull
  public final ImageView backAction;

  @NonNull
  public final TextView titleView;

  private FeaturesActionBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView backAction, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.backAction = backAction;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeaturesActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeaturesActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so bind always gets this layout's root; attaching is done by
    // hand, and attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.features_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeaturesActionBarBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still holding the missing view's id, which the message
    // then names.
    missingId: {
      id = R.id.im_actionbar_backaction;
      ImageView backAction = ViewBindings.findChildViewById(rootView, id);
      if (backAction == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new FeaturesActionBarBinding((LinearLayout) rootView, backAction, titleView);
    }
    // getResourceName gives the full "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
