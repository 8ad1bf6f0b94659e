/*
 * Gives typed access to the login form layout under a ConstraintLayout root. The inflate overloads
 * pass the inflated root to bind, which finds eight required children in order and throws
 * NullPointerException naming the first missing id. Two further EditText views are looked up in
 * the constructor. The constructor runs only after the checks in bind have passed, and it throws
 * the same kind of error itself if either view is absent, so every field is set once construction
 * returns.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.R;

public final class LoginFormBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final Button submitButton;

    public final TextInputLayout emailLayout;

    public final TextInputEditText emailEdit;

    public final TextView emailError;

    public final TextInputLayout passwordLayout;

    public final TextInputEditText passwordEdit;

    public final TextView passwordError;

    /**
     * Kept as a plain View, so the separator can be a view of any type.
     */
    public final View separator;

    public static LoginFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        final View root = inflater.inflate(R.layout.login_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  /**
   * Found by the constructor, not by bind. A missing view shows up as an error from the
   * constructor call inside bind.
   */
  @NonNull
  public final android.widget.EditText confirmPasswordEditText;

  @NonNull
  public final android.widget.EditText newPasswordEditText;

    private LoginFormBinding(ConstraintLayout root, Button submitButton,
            TextInputLayout emailLayout, TextInputEditText emailEdit, TextView emailError,
            TextInputLayout passwordLayout, TextInputEditText passwordEdit, TextView passwordError,
            View separator) {
        this.root = root;
        this.submitButton = submitButton;
        this.emailLayout = emailLayout;
        this.emailEdit = emailEdit;
        this.emailError = emailError;
        this.passwordLayout = passwordLayout;
        this.passwordEdit = passwordEdit;
        this.passwordError = passwordError;
        this.separator = separator;
    // Both lookups run before the check, so the check below can pick which id to report.
    this.confirmPasswordEditText = (android.widget.EditText) ViewBindings.findChildViewById(root, R.id.confirm_password_edit_text);
    this.newPasswordEditText = (android.widget.EditText) ViewBindings.findChildViewById(root, R.id.new_password_edit_text);
    // Both are checked together before either is used, so a binding is never returned with one of
    // these fields null.
    if (confirmPasswordEditText == null || newPasswordEditText == null) {
      // When both are missing, the confirm password id is reported because it is tested first; the
      // new password id is named only when the confirm password view exists.
      final int missing = confirmPasswordEditText == null ? R.id.confirm_password_edit_text : R.id.new_password_edit_text;
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missing)));
    }
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static LoginFormBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // The eight lookups follow the parameter order of the constructor. A missing view here
            // is reported before either password field is checked in the constructor.
            id = R.id.submit_button;
            Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.email_layout;
            TextInputLayout emailLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.email_edit;
            // The cast requires a TextInputEditText; a plain EditText with this id throws
            // ClassCastException instead of the missing-view error.
            TextInputEditText emailEdit = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (emailEdit == null) {
                break missingId;
            }

            id = R.id.email_error;
            TextView emailError = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emailError == null) {
                break missingId;
            }

            id = R.id.password_layout;
            TextInputLayout passwordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.password_edit;
            TextInputEditText passwordEdit = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (passwordEdit == null) {
                break missingId;
            }

            id = R.id.password_error;
            TextView passwordError = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (passwordError == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            // The constructor can still throw if confirm_password_edit_text or
            // new_password_edit_text is absent.
            return new LoginFormBinding((ConstraintLayout) rootView, submitButton, emailLayout, emailEdit, emailError, passwordLayout, passwordEdit, passwordError, separator);
        }
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
