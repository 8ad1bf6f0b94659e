/*
 * Binds the loading_list layout: a LinearLayout root holding a RecyclerView, a Lottie animation
 * view, empty-state views, a title pair and two frames. bind checks all nine children in a fixed
 * order that differs from the field and constructor order, and builds the binding only once every
 * one is found. inflate creates the tree and calls bind. No view here is optional, so every field
 * is set after a successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.resources.R;

public final class LoadingListBinding implements ViewBinding {
    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final RecyclerView itemsList;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout layoutTwo;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameTwo;

    /**
     * Parameters follow the field order, not the lookup order used in bind.
     */
    private LoadingListBinding(@NonNull LinearLayout rootView,
            @NonNull LottieAnimationView loadingAnimation, @NonNull TextView emptyText,
            @NonNull LinearLayout emptyLayout, @NonNull RecyclerView itemsList,
            @NonNull TextView subtitleText, @NonNull TextView titleText,
            @NonNull LinearLayout layoutTwo, @NonNull FrameLayout frameOne,
            @NonNull FrameLayout frameTwo) {
        this.rootView = rootView;
        this.loadingAnimation = loadingAnimation;
        this.emptyText = emptyText;
        this.emptyLayout = emptyLayout;
        this.itemsList = itemsList;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.layoutTwo = layoutTwo;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
    }

    @NonNull
    public static LoadingListBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            // items_list is checked first, so a layout that lacks it reports items_list no matter
            // which other views are also missing.
            id = R.id.items_list;
            // The declared type of the local acts as a checkcast. A view with this id that is not
            // a RecyclerView throws ClassCastException here instead of leading to the missing-view
            // error.
            RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
            if (itemsList == null) {
                break missingId;
            }

            id = R.id.loading_animation;
            LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
            if (loadingAnimation == null) {
                break missingId;
            }

            // list_frame_one and list_frame_two are checked between unrelated views. Their
            // position in this order decides which id is reported when more than one is missing.
            id = R.id.list_frame_one;
            FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
            if (frameOne == null) {
                break missingId;
            }

            id = R.id.empty_layout;
            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.list_frame_two;
            FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
            if (frameTwo == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.list_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.list_layout_two;
            LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
            if (layoutTwo == null) {
                break missingId;
            }

            id = R.id.list_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The argument order must match the constructor. emptyText, subtitleText and titleText
            // are all TextViews, and frameOne and frameTwo are both FrameLayouts, so a swapped
            // argument would still compile and bind views to the wrong fields.
            return new LoadingListBinding((LinearLayout) rootView, loadingAnimation, emptyText,
                    emptyLayout, itemsList, subtitleText, titleText, layoutTwo, frameOne,
                    frameTwo);
        }
        // Example: a layout with items_list and loading_animation but no list_frame_one ends here
        // with id equal to R.id.list_frame_one. empty_layout and the later ids are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LoadingListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.loading_list, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
