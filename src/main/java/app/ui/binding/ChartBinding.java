/*
 * Gives typed references to the views of the chart layout, so callers don't repeat id lookups.
 * Both inflate overloads build the layout and pass its root to bind. bind finds the nine required
 * children in a fixed order and throws NullPointerException naming the first one that is absent.
 * Only when all nine are found does it call the private constructor. The constructor stores them
 * and also looks up two further views itself; bind never checks those two, so their fields hold
 * null when the layout lacks them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;

import app.R;

public final class ChartBinding implements ViewBinding {
    /**
     * The top view of the inflated layout. bind casts the given view to LinearLayout, so any other
     * root type fails there with ClassCastException.
     */
    private final LinearLayout root;

    public final PieChart pieChart;

    public final LinearLayout chartContainer;

    public final RelativeLayout summaryLayout;

    public final TextView legendOne;

    public final TextView legendTwo;

    public final TextView legendThree;

    public final TextView legendFour;

    public final TextView legendFive;

    public final LinearLayout totalRow;

    public static ChartBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no layout parameters from a container and is never
        // attached.
        return inflate(inflater, null, false);
    }

    public static ChartBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false a non-null parent still supplies layout parameters, and
        // attaching is done by hand below. So parent must be non-null whenever attachToParent is
        // true, or the addView call throws.
        final View root = inflater.inflate(R.layout.chart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Unlike the fields above, this one is set by a lookup in the constructor and is not checked
     * in bind, so it can be null.
     */
    public final RelativeLayout relativeTimeChart;

    public final TextView textViewNotEntered;

    private ChartBinding(LinearLayout root, PieChart pieChart, LinearLayout chartContainer,
            RelativeLayout summaryLayout, TextView legendOne, TextView legendTwo,
            TextView legendThree, TextView legendFour, TextView legendFive, LinearLayout totalRow) {
        this.root = root;
        this.pieChart = pieChart;
        this.chartContainer = chartContainer;
        this.summaryLayout = summaryLayout;
        this.legendOne = legendOne;
        this.legendTwo = legendTwo;
        this.legendThree = legendThree;
        this.legendFour = legendFour;
        this.legendFive = legendFive;
        this.totalRow = totalRow;
        // These two lookups run only after the required ones have passed. A view missing here
        // leaves its field null instead of raising the missing-view error.
        this.relativeTimeChart = (RelativeLayout) ViewBindings.findChildViewById(root, R.id.relative_time_chart);
        this.textViewNotEntered = (TextView) ViewBindings.findChildViewById(root, R.id.text_view_not_entered);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ChartBinding bind(View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // Each step stores the id before its lookup, so a null result breaks out with id
            // naming that view. For example, if pie_chart and chart_container exist but
            // summary_layout is absent, the block exits with id set to R.id.summary_layout.
            id = R.id.pie_chart;
            PieChart pieChart = (PieChart) ViewBindings.findChildViewById(rootView, id);
            if (pieChart == null) {
                break missingId;
            }

            id = R.id.chart_container;
            LinearLayout chartContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (chartContainer == null) {
                break missingId;
            }

            id = R.id.summary_layout;
            RelativeLayout summaryLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (summaryLayout == null) {
                break missingId;
            }

            id = R.id.legend_one;
            TextView legendOne = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (legendOne == null) {
                break missingId;
            }

            id = R.id.legend_two;
            TextView legendTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (legendTwo == null) {
                break missingId;
            }

            id = R.id.legend_three;
            TextView legendThree = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (legendThree == null) {
                break missingId;
            }

            id = R.id.legend_four;
            TextView legendFour = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (legendFour == null) {
                break missingId;
            }

            id = R.id.legend_five;
            TextView legendFive = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (legendFive == null) {
                break missingId;
            }

            id = R.id.total_row;
            LinearLayout totalRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (totalRow == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned views.
            return new ChartBinding((LinearLayout) rootView, pieChart, chartContainer, summaryLayout, legendOne, legendTwo, legendThree, legendFour, legendFive, totalRow);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        final var resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
