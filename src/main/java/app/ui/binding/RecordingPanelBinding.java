/*
 * Binds the recording_panel layout under a FrameLayout root. Twenty-one views are required. One of
 * them, controls_bar, is wrapped in its own ControlsBarBinding instead of being stored as a plain
 * view. bind checks each id in a fixed order and builds the binding only if all are found; inflate
 * creates the tree and calls bind. The resulting object only stores references and starts nothing
 * itself, the chronometer included.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class RecordingPanelBinding implements ViewBinding {
    @NonNull
    public final Button buttonPrimary;

    @NonNull
    public final Button buttonSecondary;

    @NonNull
    public final CheckBox checkOne;

    @NonNull
    public final CheckBox checkTwo;

    /**
     * This is a nested binding over the controls_bar subtree. That subtree's children are reached
     * through this object, not through fields of this class.
     */
    @NonNull
    public final ControlsBarBinding controlsBar;

    @NonNull
    public final Chronometer chronometer;

    /**
     * dividerView is typed as plain View, so a view of any class with id divider is accepted
     * without a cast failure.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameTwo;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final TextView labelFive;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final RecyclerView recyclerList;

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow the lookup order in bind, with controlsBar placed right after the root.
     * Many parameters share the TextView, ImageView or FrameLayout types, so a misordered call
     * still compiles and swaps views silently.
     */
    private RecordingPanelBinding(@NonNull FrameLayout rootView, @NonNull ControlsBarBinding controlsBar,
            @NonNull Button buttonPrimary, @NonNull Button buttonSecondary,
            @NonNull TextView titleText, @NonNull ImageView iconImage, @NonNull View dividerView,
            @NonNull TextView durationText, @NonNull RecyclerView recyclerList,
            @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView labelThree,
            @NonNull FrameLayout frameOne, @NonNull TextView labelFour,
            @NonNull ImageView imageOne, @NonNull ImageView imageTwo,
            @NonNull TextView labelFive, @NonNull CheckBox checkOne, @NonNull CheckBox checkTwo,
            @NonNull FrameLayout frameTwo, @NonNull Chronometer chronometer,
            @NonNull TextView statusText) {
        this.rootView = rootView;
        this.controlsBar = controlsBar;
        this.buttonPrimary = buttonPrimary;
        this.buttonSecondary = buttonSecondary;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.dividerView = dividerView;
        this.durationText = durationText;
        this.recyclerList = recyclerList;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.frameOne = frameOne;
        this.labelFour = labelFour;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.labelFive = labelFive;
        this.checkOne = checkOne;
        this.checkTwo = checkTwo;
        this.frameTwo = frameTwo;
        this.chronometer = chronometer;
        this.statusText = statusText;
    }

    @NonNull
    public static RecordingPanelBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            id = R.id.controls_bar;
            // The controls bar is fetched as a plain View, so this check only tests presence. Type
            // requirements for its children are left to ControlsBarBinding.bind.
            View controlsBar = ViewBindings.findChildViewById(rootView, id);
            if (controlsBar == null) {
                break missingId;
            }
            // The nested binding is built immediately, before the remaining ids are checked. If
            // ControlsBarBinding.bind throws, that exception leaves this method and none of the
            // later views are searched.
            ControlsBarBinding controlsBar_view = ControlsBarBinding.bind(controlsBar);

            id = R.id.primary_action;
            // Assigning to a Button local makes a view with this id of another class throw
            // ClassCastException here instead of leading to the missing-view error.
            // PhotoCardBinding reads the same id as an ImageView in its own layout.
            Button buttonPrimary = ViewBindings.findChildViewById(rootView, id);
            if (buttonPrimary == null) {
                break missingId;
            }

            id = R.id.secondary_action;
            Button buttonSecondary = ViewBindings.findChildViewById(rootView, id);
            if (buttonSecondary == null) {
                break missingId;
            }

            id = R.id.panel_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.panel_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.divider;
            // No type beyond View is enforced for divider, so only its absence can fail this step.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.duration_text;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.recycler_list;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = R.id.label_one;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.label_two;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.label_three;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.frame_one;
            FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
            if (frameOne == null) {
                break missingId;
            }

            id = R.id.label_four;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            id = R.id.image_one;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = R.id.image_two;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = R.id.label_five;
            TextView labelFive = ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }

            id = R.id.check_one;
            CheckBox checkOne = ViewBindings.findChildViewById(rootView, id);
            if (checkOne == null) {
                break missingId;
            }

            id = R.id.check_two;
            CheckBox checkTwo = ViewBindings.findChildViewById(rootView, id);
            if (checkTwo == null) {
                break missingId;
            }

            id = R.id.frame_two;
            FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
            if (frameTwo == null) {
                break missingId;
            }

            id = R.id.chronometer;
            Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
            if (chronometer == null) {
                break missingId;
            }

            // statusText comes from message_text, the id that EmptyStateBinding and
            // ListItemBinding2 also read for their own text views.
            id = R.id.message_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The nested controlsBar_view binding is passed, not the raw view found for
            // controls_bar. The cast assumes a FrameLayout root.
            return new RecordingPanelBinding((FrameLayout) rootView, controlsBar_view,
                    buttonPrimary, buttonSecondary, titleText, iconImage, dividerView, durationText,
                    recyclerList, labelOne, labelTwo, labelThree, frameOne, labelFour, imageOne,
                    imageTwo, labelFive, checkOne, checkTwo, frameTwo, chronometer, statusText);
        }
        // Example: if controls_bar and both action buttons are found but panel_title is missing,
        // id is R.id.panel_title and the message names that entry. By then the nested binding has
        // already been built, so its lookups ran even though this bind still fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RecordingPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecordingPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recording_panel, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        // Returns the root stored by bind. The controls bar's own root is reached through
        // controlsBar, not through this method.
        return rootView;
    }
}
