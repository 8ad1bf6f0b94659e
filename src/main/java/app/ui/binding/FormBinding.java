/*
 * Binds the views of the form layout to typed fields for callers. The inflate overloads inflate
 * the layout and pass its root to bind. bind checks six typed children and then checks that
 * edit_medication_strength is present, throwing NullPointerException with the id's resource name
 * at the first one missing. The constructor stores the six views and fetches
 * edit_medication_strength again by its own lookup, so that field depends on bind having confirmed
 * the view exists.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class FormBinding implements ViewBinding {
    private final LinearLayout root;

    public final AutoCompleteTextView autoCompleteInput;

    public final EditText emailInput;

    public final EditText passwordInput;

    public final ImageView iconImage;

    public final FrameLayout container;

    public final LinearLayout footer;

    public static FormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // A given parent only supplies layout parameters here. It must be non-null when
        // attachToParent is true.
        final View root = inflater.inflate(R.layout.form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  /**
   * Set in the constructor by its own lookup. It is non-null because bind refuses to build the
   * binding when this id is absent.
   */
  @NonNull
  public final android.widget.EditText editMedicationStrength;

    private FormBinding(LinearLayout root, AutoCompleteTextView autoCompleteInput,
            EditText emailInput, EditText passwordInput, ImageView iconImage,
            FrameLayout container, LinearLayout footer) {
        this.root = root;
        this.autoCompleteInput = autoCompleteInput;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.iconImage = iconImage;
        this.container = container;
        this.footer = footer;
    // A second lookup of a view that bind already found. The cast here throws ClassCastException
    // if that view is not an EditText.
    this.editMedicationStrength = (android.widget.EditText) ViewBindings.findChildViewById(root, R.id.edit_medication_strength);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static FormBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.auto_complete_input;
            // The AutoCompleteTextView is checked first, so when several views are missing the
            // error names this one.
            AutoCompleteTextView autoCompleteInput = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteInput == null) {
                break missingId;
            }

            id = R.id.email_input;
            EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.password_input;
            EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.footer;
            LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // This step tests only that the view is present; its type is not checked until the
            // constructor casts the result.
            id = R.id.edit_medication_strength;
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                break missingId;
            }

            // Reached only after all seven ids have resolved.
            return new FormBinding((LinearLayout) rootView, autoCompleteInput, emailInput, passwordInput, iconImage, container, footer);
        }
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
