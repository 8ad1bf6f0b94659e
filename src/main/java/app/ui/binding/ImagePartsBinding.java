/*
 * Binds the image_parts layout. bind looks up six required children under a LinearLayout root in a
 * fixed order and builds the binding only when all of them are present. inflate creates the tree
 * first and then calls bind. The constructor looks up two more views without checking them, so
 * those fields hold whatever the lookup returns. The object only holds view references and does no
 * work on them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbenor.multipartsimageview.MultiPartsImageView;

import app.resources.R;

public final class ImagePartsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final MultiPartsImageView partsImage;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView priceText;

    /**
     * bind does not require this view. It is null when no child carries text_view_not_enough_data.
     */
    public final TextView textViewNotEnoughData;

    public final LinearLayout layoutReportPainPosition;

    private ImagePartsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
            @NonNull MultiPartsImageView partsImage, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView priceText,
            @NonNull RelativeLayout footerLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.partsImage = partsImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.footerLayout = footerLayout;
        // The search runs from the root already cast to LinearLayout. The explicit cast throws
        // ClassCastException if a view with this id exists but is not a TextView.
        this.textViewNotEnoughData = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_view_not_enough_data);
        this.layoutReportPainPosition = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_report_pain_position);
    }

    @NonNull
    public static ImagePartsBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            // The order of these checks decides which id is named when several are missing. If
            // parts_title and info_text are both absent, the block stops at parts_title, and only
            // that id appears in the message.
            id = R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.parts_image;
            MultiPartsImageView partsImage = ViewBindings.findChildViewById(rootView, id);
            if (partsImage == null) {
                break missingId;
            }

            id = R.id.parts_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.parts_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // priceText is read from info_text, and footerLayout below is read from
            // details_container. Match fields to the layout XML by these ids, not by the field
            // names.
            id = R.id.info_text;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.details_container;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // Each typed local was already checkcast when it was assigned, so a view with the
            // right id but the wrong class fails at its own lookup line. This cast assumes the
            // root is a LinearLayout.
            return new ImagePartsBinding((LinearLayout) rootView, contentLayout, partsImage,
                    titleText, subtitleText, priceText, footerLayout);
        }
        // This line is reached only through a break. For example, if content_layout, parts_image
        // and parts_title were found but parts_subtitle is missing, id holds R.id.parts_subtitle
        // and the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ImagePartsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImagePartsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_parts, parent, false);
        // A true attachToParent with a null parent throws from addView.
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
