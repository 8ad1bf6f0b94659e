/*
 * Inflates or wraps the summary layout and exposes its seven required views plus the root
 * LinearLayout. inflate creates the tree and calls bind. bind finds each view by id in declared
 * order and throws NullPointerException naming the first one absent. Only then does the private
 * constructor store them. Unlike the other bindings here, the constructor does no further lookups,
 * so each field holds a view that bind found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final LinearLayout headerLayout;

    public final TextView labelOne;

    public final TextView labelTwo;

    public final LinearLayout contentLayout;

    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    /**
     * With a null parent the root gets no parent layout params and is left unattached.
     */
    public static SummaryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SummaryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false for attachToRoot returns the layout root, not parent, for bind. A non-null
        // parent still supplies layout params, and attaching is done below only when asked.
        View root = inflater.inflate(R.layout.summary, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also binds a tree inflated elsewhere. The lookups cover the views beneath rootView, not
     * rootView itself.
     */
    public static SummaryBinding bind(View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // id always holds the id being searched, so a break leaves it naming the failure. For
        // example, with summaryHeaderLayout and summaryLabelOne present but summaryLabelTwo
        // absent, the message names summaryLabelTwo, and the four later lookups never run.
        missingId: {
            id = R.id.summaryHeaderLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.summaryLabelOne;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.summaryLabelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.summaryContentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.summaryValueOne;
            TextView valueOne = ViewBindings.findChildViewById(rootView, id);
            if (valueOne == null) {
                break missingId;
            }

            id = R.id.summaryValueTwo;
            TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
            if (valueTwo == null) {
                break missingId;
            }

            id = R.id.summaryValueThree;
            TextView valueThree = ViewBindings.findChildViewById(rootView, id);
            if (valueThree == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeed. The root must be a LinearLayout,
            // otherwise this cast throws ClassCastException.
            return new SummaryBinding((LinearLayout) rootView, headerLayout, labelOne, labelTwo,
                contentLayout, valueOne, valueTwo, valueThree);
        }
        // Turns the numeric id into its package:type/entry name so the exception says which view
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private SummaryBinding(LinearLayout rootLayout, LinearLayout headerLayout, TextView labelOne,
            TextView labelTwo, LinearLayout contentLayout, TextView valueOne, TextView valueTwo,
            TextView valueThree) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.contentLayout = contentLayout;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind cast from rootView.
        return rootLayout;
    }
}
