/*
 * Binds the alert_dialog layout: a close icon, title, message and a button container. bind looks
 * them up by id in that order and throws a NullPointerException naming the first missing one. The
 * root must be a LinearLayout.
 */
package databinding;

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
 * Binding for alert_dialog: the close icon, title, message and button container of MBAlertDialog.
 */
public final class AlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView mbAlertClose;

  @NonNull
  public final TextView mbAlertTitle;

  @NonNull
  public final TextView mbAlertMessage;

  /**
   * Found by button_container, and that view must be a LinearLayout for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  private AlertDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView mbAlertClose, @NonNull TextView mbAlertTitle, @NonNull TextView mbAlertMessage, @NonNull LinearLayout buttonContainer) {
    this.rootView = rootView;
    this.mbAlertClose = mbAlertClose;
    this.mbAlertTitle = mbAlertTitle;
    this.mbAlertMessage = mbAlertMessage;
    this.buttonContainer = buttonContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached while inflating, so bind always gets this layout's root; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found.
    missingId: {
      id = R.id.mb_alert_close;
      ImageView mbAlertClose = ViewBindings.findChildViewById(rootView, id);
      if (mbAlertClose == null) {
        break missingId;
      }

      id = R.id.mb_alert_title;
      TextView mbAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (mbAlertTitle == null) {
        break missingId;
      }

      id = R.id.mb_alert_message;
      TextView mbAlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (mbAlertMessage == null) {
        break missingId;
      }

      id = R.id.button_container;
      // As with the other lookups, the found view must match the declared type, here LinearLayout,
      // or the assignment throws ClassCastException.
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      return new AlertDialogBinding((LinearLayout) rootView, mbAlertClose, mbAlertTitle, mbAlertMessage, buttonContainer);
    }
    // getResourceName gives the full "package:id/name" form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
