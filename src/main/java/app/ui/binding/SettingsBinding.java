/*
 * Gives typed access to the views of the settings layout: twenty children found by id, plus the
 * LinearLayout root, which is also exposed as rowSeven. The inflate overloads inflate the layout
 * and pass its root to bind. bind looks up each required child in a fixed order and throws
 * NullPointerException with the resource name of the first id that does not resolve. Only after
 * all lookups succeed are the views handed to the private constructor, which stores them without
 * further checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class SettingsBinding implements ViewBinding {
    /**
     * Returned by getRoot and also stored as rowSeven, so both refer to the same LinearLayout.
     */
    private final LinearLayout root;

    public final Button primaryButton;

    public final LinearLayout firstRow;

    public final TextView firstTitle;

    public final LinearLayout secondRow;

    public final Button secondButton;

    public final FrameLayout frameOne;

    public final RecyclerView recyclerView;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final LinearLayout rowThree;

    public final LinearLayout rowFour;

    public final FrameLayout frameTwo;

    public final FrameLayout frameThree;

    public final TextView secondTitle;

    public final LinearLayout rowFive;

    public final TextView thirdTitle;

    public final LinearLayout rowSix;

    /**
     * Not a child: bind assigns the root view here, so changes to this row's children or
     * visibility apply to the whole layout.
     */
    public final LinearLayout rowSeven;

    /**
     * SwitchCompat comes from AppCompat. The view with id toggle_switch must be of that type, or
     * the cast in bind throws ClassCastException.
     */
    public final SwitchCompat toggleSwitch;

    public final TextView statusText;

    public final TextView footerText;

    public static SettingsBinding inflate(LayoutInflater inflater) {
        // With a null parent there are no container layout parameters and no attaching.
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // A given parent only supplies layout parameters here. With attachToParent true it must be
        // non-null, and the view is added afterwards so bind sees the same root in both cases.
        final View root = inflater.inflate(R.layout.settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The parameter order matches the order of the lookups in bind. There are no null checks here
     * because bind has already made sure every argument is non-null.
     */
    private SettingsBinding(LinearLayout root, Button primaryButton, LinearLayout firstRow,
            TextView firstTitle, LinearLayout secondRow, Button secondButton,
            FrameLayout frameOne, RecyclerView recyclerView, ImageView imageOne,
            ImageView imageTwo, LinearLayout rowThree, LinearLayout rowFour, FrameLayout frameTwo,
            FrameLayout frameThree, TextView secondTitle, LinearLayout rowFive,
            TextView thirdTitle, LinearLayout rowSix, LinearLayout rowSeven,
            SwitchCompat toggleSwitch, TextView statusText, TextView footerText) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.firstRow = firstRow;
        this.firstTitle = firstTitle;
        this.secondRow = secondRow;
        this.secondButton = secondButton;
        this.frameOne = frameOne;
        this.recyclerView = recyclerView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.frameTwo = frameTwo;
        this.frameThree = frameThree;
        this.secondTitle = secondTitle;
        this.rowFive = rowFive;
        this.thirdTitle = thirdTitle;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.toggleSwitch = toggleSwitch;
        this.statusText = statusText;
        this.footerText = footerText;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static SettingsBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // Each lookup sets id first, so the break leaves id naming the view that failed. For
            // example, if primary_button through frame_one are present but recycler_view is
            // absent, the error names recycler_view and no later lookup runs.
            id = R.id.primary_button;
            // The casts rely on the layout's types: a view of another class with a matching id
            // throws ClassCastException instead of the missing-view error.
            Button primaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.first_row;
            LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) {
                break missingId;
            }

            id = R.id.first_title;
            TextView firstTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstTitle == null) {
                break missingId;
            }

            id = R.id.second_row;
            LinearLayout secondRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondRow == null) {
                break missingId;
            }

            id = R.id.second_button;
            Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.frame_one;
            FrameLayout frameOne = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameOne == null) {
                break missingId;
            }

            // The RecyclerView child is required like the rest; if it is absent, binding stops
            // just as it does for a missing button or row.
            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.image_one;
            ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = R.id.image_two;
            ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = R.id.row_three;
            LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowThree == null) {
                break missingId;
            }

            id = R.id.row_four;
            LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowFour == null) {
                break missingId;
            }

            id = R.id.frame_two;
            FrameLayout frameTwo = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameTwo == null) {
                break missingId;
            }

            id = R.id.frame_three;
            FrameLayout frameThree = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameThree == null) {
                break missingId;
            }

            id = R.id.second_title;
            TextView secondTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondTitle == null) {
                break missingId;
            }

            id = R.id.row_five;
            LinearLayout rowFive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowFive == null) {
                break missingId;
            }

            id = R.id.third_title;
            TextView thirdTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (thirdTitle == null) {
                break missingId;
            }

            id = R.id.row_six;
            LinearLayout rowSix = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rowSix == null) {
                break missingId;
            }

            // There is no lookup here and id keeps its previous value, so this step never triggers
            // the error. A root that is not a LinearLayout fails with ClassCastException at this
            // cast.
            LinearLayout rowSeven = (LinearLayout) rootView;

            // If toggle_switch is missing, the error names it even when status_text and
            // footer_text are also absent, because the lookups stop at the first failure.
            id = R.id.toggle_switch;
            SwitchCompat toggleSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (toggleSwitch == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Reached only when all twenty lookups have returned views. The first argument and
            // rowSeven are the same object.
            return new SettingsBinding((LinearLayout) rootView, primaryButton, firstRow,
                    firstTitle, secondRow, secondButton, frameOne, recyclerView, imageOne,
                    imageTwo, rowThree, rowFour, frameTwo, frameThree, secondTitle, rowFive,
                    thirdTitle, rowSix, rowSeven, toggleSwitch, statusText, footerText);
        }
        // getResourceName maps the int id to its package:type/entry form. The resulting
        // NullPointerException is thrown from bind, and so also from both inflate overloads.
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
