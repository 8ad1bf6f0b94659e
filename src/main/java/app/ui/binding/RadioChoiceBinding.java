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

/**
 * Binding for a LinearLayout holding a Button and a RadioGroup, both required.
 */
public final class RadioChoiceBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button choiceButton;

    public final RadioGroup choiceGroup;

    public static RadioChoiceBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RadioChoiceBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean z) {
        // Attached only through the addView below when z is true; viewGroup must then be non-null.
        View inflate = layoutInflater.inflate(R.layout.radio_choice, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private RadioChoiceBinding(LinearLayout linearLayout, Button button,
            RadioGroup radioGroup) {
        this.rootView = linearLayout;
        this.choiceButton = button;
        this.choiceGroup = radioGroup;
    }

    public static RadioChoiceBinding bind(View view) {
        int i = R.id.choice_button;
        Button button = (Button) ViewBindings.findChildViewById(view, i);
        if (button != null) {
            i = R.id.choice_group;
            // Only reached when choice_button was found. Otherwise i still holds choice_button and
            // the message names it.
            RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(view, i);
            if (radioGroup != null) {
                return new RadioChoiceBinding((LinearLayout) view, button, radioGroup);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
