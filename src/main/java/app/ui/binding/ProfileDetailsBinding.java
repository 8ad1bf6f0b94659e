/*
 * Binds the profile_details layout: a LinearLayout root with four row layouts, a RelativeLayout
 * header, three images and seven text views. bind looks up fifteen required ids in a fixed order
 * and builds the binding only if every one is found. The constructor then adds two more lookups
 * that bind never checks. inflate creates the tree and calls bind, so both entry points share the
 * same checks and the same error message.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ProfileDetailsBinding implements ViewBinding {
    @NonNull
    public final TextView addressText;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final TextView cityText;

    @NonNull
    public final TextView countryText;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout rowFour;

    @NonNull
    public final LinearLayout rowOne;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final LinearLayout rowTwo;

    @NonNull
    public final TextView zipText;

    /**
     * This view is not required by bind. It is null when the inflated layout has no
     * text_view_not_enough_data child. ImagePartsBinding reads the same id.
     */
    public final TextView textViewNotEnoughData;

    /**
     * This view is not required either. It is null when no layout_report_pain_intensity child
     * exists.
     */
    public final LinearLayout layoutReportPainIntensity;

    /**
     * Parameters are in alphabetical order of field name, which differs from the lookup order in
     * bind. With seven TextView and four LinearLayout parameters, a misordered call still
     * compiles, so edit the call in bind together with this signature.
     */
    private ProfileDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView addressText,
            @NonNull ImageView avatar, @NonNull ImageView badge, @NonNull TextView cityText,
            @NonNull TextView countryText, @NonNull TextView emailText,
            @NonNull RelativeLayout headerLayout, @NonNull ImageView icon,
            @NonNull TextView nameText, @NonNull TextView phoneText,
            @NonNull LinearLayout rowFour, @NonNull LinearLayout rowOne,
            @NonNull LinearLayout rowThree, @NonNull LinearLayout rowTwo,
            @NonNull TextView zipText) {
        this.rootView = rootView;
        this.addressText = addressText;
        this.avatar = avatar;
        this.badge = badge;
        this.cityText = cityText;
        this.countryText = countryText;
        this.emailText = emailText;
        this.headerLayout = headerLayout;
        this.icon = icon;
        this.nameText = nameText;
        this.phoneText = phoneText;
        this.rowFour = rowFour;
        this.rowOne = rowOne;
        this.rowThree = rowThree;
        this.rowTwo = rowTwo;
        this.zipText = zipText;
        // Both extra views are searched from the root after it has been cast. Because the cast is
        // explicit, a view with this id but a different class throws ClassCastException even
        // though the view is not required.
        this.textViewNotEnoughData = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_view_not_enough_data);
        this.layoutReportPainIntensity = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_report_pain_intensity);
    }

    @NonNull
    public static ProfileDetailsBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            // The field icon is read from profile_icon, not from an id named icon.
            id = R.id.profile_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.row_one;
            LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
            if (rowOne == null) {
                break missingId;
            }

            id = R.id.row_two;
            LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
            if (rowTwo == null) {
                break missingId;
            }

            id = R.id.row_three;
            LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
            if (rowThree == null) {
                break missingId;
            }

            id = R.id.row_four;
            LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
            if (rowFour == null) {
                break missingId;
            }

            // addressText is read from info_text, the id ImagePartsBinding uses for priceText.
            // headerLayout below is read from details_container, which ImagePartsBinding stores as
            // footerLayout. Match fields to the layout by id, not by name.
            id = R.id.info_text;
            TextView addressText = ViewBindings.findChildViewById(rootView, id);
            if (addressText == null) {
                break missingId;
            }

            id = R.id.city_text;
            TextView cityText = ViewBindings.findChildViewById(rootView, id);
            if (cityText == null) {
                break missingId;
            }

            id = R.id.country_text;
            TextView countryText = ViewBindings.findChildViewById(rootView, id);
            if (countryText == null) {
                break missingId;
            }

            id = R.id.email_text;
            TextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }

            id = R.id.name_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.phone_text;
            TextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            id = R.id.zip_text;
            TextView zipText = ViewBindings.findChildViewById(rootView, id);
            if (zipText == null) {
                break missingId;
            }

            // details_container is checked last, so it is reported only when all fourteen earlier
            // views exist.
            id = R.id.details_container;
            RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            // Arguments are listed in constructor order, not check order. For instance, rowFour is
            // passed before rowOne. The cast assumes a LinearLayout root.
            return new ProfileDetailsBinding((LinearLayout) rootView, addressText, avatar, badge,
                    cityText, countryText, emailText, headerLayout, icon, nameText, phoneText,
                    rowFour, rowOne, rowThree, rowTwo, zipText);
        }
        // Example: if avatar and badge are found but profile_icon is missing, the block exits with
        // id set to R.id.profile_icon and the message names that entry. The twelve views after it
        // are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProfileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.profile_details, parent, false);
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
