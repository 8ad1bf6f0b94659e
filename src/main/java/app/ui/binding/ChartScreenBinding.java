/*
 * Inflates the chart screen layout, or binds an existing root, and holds typed references to its
 * buttons, chart, list, icon, divider and text views. The stats child is kept as a nested
 * SimpleTextBinding. bind looks up each required child in a fixed order and builds the binding
 * only if all of them are found. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;

import res.R;

/**
 * View binding for the chart screen layout.
 */
public final class ChartScreenBinding implements ViewBinding {
    private final FrameLayout root;

    public final MaterialButton actionButton;

    public final SimpleTextBinding statsBinding;

    public final Button secondaryButton;

    public final LineChart lineChart;

    public final ImageView icon;

    public final View divider;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView footerText;

    public static ChartScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChartScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // inflate does not attach the view itself; when attachToParent is true the view is added
        // with addView, so parent must then be non-null.
        View root = inflater.inflate(R.layout.chartScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChartScreenBinding bind(View rootView) {
        int id;
        // Each id is stored before its lookup, so breaking out leaves id on the missing view and
        // the message names it; the order of these steps decides which id is reported.
        missingId:
        {
            id = R.id.chartActionButton;
            MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) break missingId;

            id = R.id.chartStats;
            View statsBindingView = ViewBindings.findChildViewById(rootView, id);
            if (statsBindingView == null) break missingId;
            // The stats view is found by its id and handed to SimpleTextBinding.bind. It is kept
            // as a nested binding, not as a bare view. This step runs before the later lookups, so
            // it runs even if a later view is then found missing.
            SimpleTextBinding statsBinding = SimpleTextBinding.bind(statsBindingView);

            id = R.id.chartSecondaryButton;
            Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) break missingId;

            id = R.id.chartLineChart;
            LineChart lineChart = (LineChart) ViewBindings.findChildViewById(rootView, id);
            if (lineChart == null) break missingId;

            id = R.id.chartIcon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) break missingId;

            id = R.id.chartDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) break missingId;

            id = R.id.chartRecyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            id = R.id.chartTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;

            id = R.id.chartSubtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) break missingId;

            id = R.id.chartFooterText;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) break missingId;

            // The root is cast to FrameLayout, which is also the type getRoot returns; a root of
            // another type throws ClassCastException.
            return new ChartScreenBinding((FrameLayout) rootView, actionButton, statsBinding, secondaryButton, lineChart, icon, divider, recyclerView, titleText, subtitleText, footerText);
        }
        // The numeric id is turned into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ChartScreenBinding(
            FrameLayout root,
            MaterialButton actionButton,
            SimpleTextBinding statsBinding,
            Button secondaryButton,
            LineChart lineChart,
            ImageView icon,
            View divider,
            RecyclerView recyclerView,
            TextView titleText,
            TextView subtitleText,
            TextView footerText) {
        this.root = root;
        this.actionButton = actionButton;
        this.statsBinding = statsBinding;
        this.secondaryButton = secondaryButton;
        this.lineChart = lineChart;
        this.icon = icon;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
