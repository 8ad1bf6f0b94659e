/*
 * Binds the photo_card layout under a ConstraintLayout root. bind checks ten ids in a fixed order.
 * Eight of the views are passed to the constructor, while icon and name are only tested for
 * presence and then looked up again by the constructor to fill their fields. inflate builds the
 * tree and calls bind, so both paths share these checks. A Guideline is among the required views,
 * so the layout must keep one with that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class PhotoCardBinding implements ViewBinding {
    @NonNull
    public final TextView captionText;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final ImageView primaryImage;

    @NonNull
    public final ImageView secondaryImage;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView titleText;

  @NonNull
  public final android.widget.ImageView icon;

  @NonNull
  public final android.widget.TextView name;

    /**
     * The constructor takes nine views. icon and name are not parameters and are read from
     * rootView below, so they are checked only when construction goes through bind.
     */
    private PhotoCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView captionText,
            @NonNull Guideline guideline, @NonNull LinearLayout footerLayout,
            @NonNull ImageView primaryImage, @NonNull ImageView secondaryImage,
            @NonNull TextView subtitleText, @NonNull ImageView thumbnail,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.captionText = captionText;
        this.guideline = guideline;
        this.footerLayout = footerLayout;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
        this.subtitleText = subtitleText;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
    // This is a second search for an id that bind already tested for presence. This cast, not
    // bind, is where a view with id icon that is not an ImageView throws ClassCastException.
    this.icon = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
    // name is treated the same way: bind proved it exists, and this cast enforces that it is a
    // TextView.
    this.name = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.name);
    }

    @NonNull
    public static PhotoCardBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            // RecordingPanelBinding reads primary_action as a Button. In photo_card the view with
            // that id must be an ImageView, or this assignment throws ClassCastException.
            id = R.id.primary_action;
            ImageView primaryImage = ViewBindings.findChildViewById(rootView, id);
            if (primaryImage == null) {
                break missingId;
            }

            id = R.id.secondary_image;
            ImageView secondaryImage = ViewBindings.findChildViewById(rootView, id);
            if (secondaryImage == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // The Guideline is looked up and stored like any other view, so removing it from the
            // layout makes bind fail with guideline named in the message.
            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.photo_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.photo_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // These two checks test presence only and discard the result, so any view class passes
            // here. The type is enforced later by the constructor's casts.
            id = R.id.icon;
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                break missingId;
            }

            id = R.id.name;
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                break missingId;
            }

            // The cast assumes a ConstraintLayout root and throws ClassCastException otherwise.
            return new PhotoCardBinding((ConstraintLayout) rootView, captionText, guideline,
                    footerLayout, primaryImage, secondaryImage, subtitleText, thumbnail, titleText);
        }
        // Example: if every view up to photo_title is present but icon is missing, id is R.id.icon
        // and the message names it. icon and name are therefore required views even though they
        // are not constructor parameters.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PhotoCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.photo_card, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
