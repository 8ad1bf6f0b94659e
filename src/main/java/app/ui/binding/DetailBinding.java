/*
 * Gives typed access to the thirteen child views of the detail layout (a button, an image and
 * eleven text views) under a ConstraintLayout root. Each inflate overload inflates the layout and
 * passes the root to bind. bind looks up every child by id in a fixed order, and the first one
 * absent ends the search with a NullPointerException naming that id. Only when all are found does
 * bind cast the root and call the private constructor, which just stores the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class DetailBinding implements ViewBinding {
    /**
     * Returned by getRoot. The cast in bind makes a root that is not a ConstraintLayout fail with
     * ClassCastException before this field is ever set.
     */
    private final ConstraintLayout root;

    public final Button actionButton;

    public final ImageView image;

    public final TextView firstText;

    public final TextView secondText;

    public final TextView thirdText;

    public final TextView fourthText;

    public final TextView fifthText;

    public final TextView sixthText;

    public final TextView seventhText;

    public final TextView eighthText;

    public final TextView ninthText;

    public final TextView tenthText;

    /**
     * Filled from the view whose id is date_text, not from an id that follows the ordinal pattern
     * of the fields above.
     */
    public final TextView eleventhText;

    public static DetailBinding inflate(LayoutInflater inflater) {
        // With a null parent and false, the view is built without container layout parameters and
        // left detached.
        return inflate(inflater, null, false);
    }

    public static DetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // A given parent only supplies layout parameters here. Attaching happens separately, so
        // bind runs on the same root either way. Passing attachToParent true with a null parent
        // throws at addView.
        final View root = inflater.inflate(R.layout.detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private DetailBinding(ConstraintLayout root, Button actionButton, ImageView image,
            TextView firstText, TextView secondText, TextView thirdText, TextView fourthText,
            TextView fifthText, TextView sixthText, TextView seventhText, TextView eighthText,
            TextView ninthText, TextView tenthText, TextView eleventhText) {
        this.root = root;
        this.actionButton = actionButton;
        this.image = image;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
        this.ninthText = ninthText;
        this.tenthText = tenthText;
        this.eleventhText = eleventhText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static DetailBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // Lookups follow the order of the constructor parameters. id is set before each one,
            // so the error below names exactly the first missing view.
            id = R.id.action_button;
            // The cast relies on the layout: a view with this id but of another type throws
            // ClassCastException instead of the missing-view error.
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.first_text;
            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text;
            TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.third_text;
            TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            id = R.id.fourth_text;
            TextView fourthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            id = R.id.fifth_text;
            TextView fifthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fifthText == null) {
                break missingId;
            }

            id = R.id.sixth_text;
            TextView sixthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sixthText == null) {
                break missingId;
            }

            id = R.id.seventh_text;
            TextView seventhText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (seventhText == null) {
                break missingId;
            }

            id = R.id.eighth_text;
            TextView eighthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (eighthText == null) {
                break missingId;
            }

            id = R.id.ninth_text;
            TextView ninthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (ninthText == null) {
                break missingId;
            }

            id = R.id.tenth_text;
            TextView tenthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tenthText == null) {
                break missingId;
            }

            // The last required view uses the date_text id but is stored as eleventhText.
            id = R.id.date_text;
            TextView eleventhText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (eleventhText == null) {
                break missingId;
            }

            // Reached only once all thirteen lookups have returned non-null views.
            return new DetailBinding((ConstraintLayout) rootView, actionButton, image, firstText,
                    secondText, thirdText, fourthText, fifthText, sixthText, seventhText,
                    eighthText, ninthText, tenthText, eleventhText);
        }
        // Builds the message from the resource name of the id left by the break. For example, a
        // missing fifth_text gives a name ending in id/fifth_text.
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
