/*
 * Binds the radio_choice layout: a Button and a RadioGroup under a LinearLayout root. inflate
 * builds the tree and passes the root to bind, which requires both views and names the first one
 * it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class RadioChoiceBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button choiceButton;

    public final RadioGroup choiceGroup;

    /**
     * Passes no parent, so the root stays detached.
     */
    public static RadioChoiceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RadioChoiceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Attached only through the addView below when attachToParent is true; viewGroup must then be non-null.
        View root = layoutInflater.inflate(R.layout.radio_choice, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * The constructor is private, so both views are present in any instance.
     */
    private RadioChoiceBinding(LinearLayout linearLayout, Button button,
            RadioGroup radioGroup) {
        this.rootView = linearLayout;
        this.choiceButton = button;
        this.choiceGroup = radioGroup;
    }

    public static RadioChoiceBinding bind(View view) {
        int id = R.id.choice_button;
        Button button = (Button) ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = R.id.choice_group;
            // Only reached when choice_button was found. Otherwise id still holds choice_button and
            // the message names it.
            RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
            if (radioGroup != null) {
                // The root is cast only after both lookups succeed.
                return new RadioChoiceBinding((LinearLayout) view, button, radioGroup);
            }
        }
        // If the button is found but choice_group is not, id has already moved on and the message
        // names choice_group.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that bind received.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
