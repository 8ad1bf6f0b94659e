/*
 * Binds the views of the chart_detail layout into typed fields so callers can reach them without
 * their own lookups. inflate builds the view tree from the layout and hands the root to bind. bind
 * searches the root's descendants for fourteen required IDs in a fixed order and fails at the
 * first one that is absent. Only when all fourteen are found does bind call the private
 * constructor, which stores them and then runs ten further lookups whose results are stored
 * without any check. getRoot returns the LinearLayout that every lookup was made against.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import app.resources.R;

/**
 * The constructor is private, so instances come only from bind, and every required field has been
 * checked for null before construction.
 */
public final class ChartDetailBinding implements ViewBinding {
    /**
     * Holds the root passed to bind, cast to LinearLayout. A root of any other type makes bind
     * throw ClassCastException once all required lookups have succeeded.
     */
    private final LinearLayout rootView;

    public final LinearLayout chartTopLayout;

    public final ImageView chartStartImage;

    public final ImageView chartEndImage;

    public final LinearLayout chartInfoLayout;

    public final LinearLayout chartMiddleLayout;

    public final LinearLayout chartGraphLayout;

    public final LineChart lineChart;

    public final LinearLayout chartBottomLayout;

    public final TextView chartTitleText;

    public final TextView chartSubtitleText;

    public final TextView centerText;

    public final TextView chartSummaryText;

    public final TextView chartStartLabel;

    public final TextView chartEndLabel;

    /**
     * Passes no parent, so the inflated root gets no layout parameters from a parent and is not
     * attached anywhere.
     */
    public static ChartDetailBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ChartDetailBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Inflated against the parent for layout parameters, then attached only if attachToParent is true. A
        // null viewGroup with attachToParent true throws in addView.
        View root = layoutInflater.inflate(R.layout.chart_detail, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

  /**
   * bind never checks these ten fields. The constructor fills them by searching the root, so a
   * layout without one of these IDs still binds, and that field holds whatever the lookup
   * returned.
   */
  @NonNull
  public final android.widget.LinearLayout emptySleepGraphLayout;

  @NonNull
  public final android.widget.ImageView firstImage;

  @NonNull
  public final android.widget.ImageView secondImage;

  @NonNull
  public final android.widget.LinearLayout sleepGraphLayout;

  @NonNull
  public final android.widget.LinearLayout sleepLineChartLayout;

  @NonNull
  public final android.view.View statsRowOne;

  @NonNull
  public final android.view.View statsRowTwo;

  @NonNull
  public final android.widget.TextView textViewSourcePriorityText;

  @NonNull
  public final android.widget.TextView textViewSourceType;

  @NonNull
  public final android.widget.TextView valueOne;

    /**
     * Parameters arrive in the order bind finds the views. Swapping two arguments of the same
     * type, such as the two ImageViews or the six TextViews, still compiles but wires fields to
     * the wrong views.
     */
    private ChartDetailBinding(LinearLayout linearLayout, LinearLayout linearLayout2,
            ImageView imageView, ImageView imageView2, LinearLayout linearLayout3,
            LinearLayout linearLayout4, LinearLayout linearLayout5, LineChart lineChart,
            LinearLayout linearLayout6, TextView textView, TextView textView2,
            TextView textView3, TextView textView4, TextView textView5,
            TextView textView6) {
        this.rootView = linearLayout;
        this.chartTopLayout = linearLayout2;
        this.chartStartImage = imageView;
        this.chartEndImage = imageView2;
        this.chartInfoLayout = linearLayout3;
        this.chartMiddleLayout = linearLayout4;
        this.chartGraphLayout = linearLayout5;
        this.lineChart = lineChart;
        this.chartBottomLayout = linearLayout6;
        this.chartTitleText = textView;
        this.chartSubtitleText = textView2;
        this.centerText = textView3;
        this.chartSummaryText = textView4;
        this.chartStartLabel = textView5;
        this.chartEndLabel = textView6;
    // These searches start from the same root that bind searched and run after the required fields
    // are assigned; their order among themselves has no effect on the result.
    this.emptySleepGraphLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(linearLayout, R.id.empty_sleep_graph_layout);
    this.firstImage = (android.widget.ImageView) ViewBindings.findChildViewById(linearLayout, R.id.first_image);
    this.secondImage = (android.widget.ImageView) ViewBindings.findChildViewById(linearLayout, R.id.second_image);
    this.sleepGraphLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(linearLayout, R.id.sleep_graph_layout);
    this.sleepLineChartLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(linearLayout, R.id.sleep_line_chart_layout);
    this.statsRowOne = (android.view.View) ViewBindings.findChildViewById(linearLayout, R.id.stats_row_one);
    this.statsRowTwo = (android.view.View) ViewBindings.findChildViewById(linearLayout, R.id.stats_row_two);
    this.textViewSourcePriorityText = (android.widget.TextView) ViewBindings.findChildViewById(linearLayout, R.id.text_view_source_priority_text);
    this.textViewSourceType = (android.widget.TextView) ViewBindings.findChildViewById(linearLayout, R.id.text_view_source_type);
    this.valueOne = (android.widget.TextView) ViewBindings.findChildViewById(linearLayout, R.id.value_one);
    }

    /**
     * Either returns a fully populated binding or throws; it never returns null. For example, a
     * root without a chart_top_layout child fails on the very first lookup, and the message names
     * chart_top_layout.
     */
    public static ChartDetailBinding bind(View view) {
        // Lookups run in field order, with id updated before each. If chart_graph_layout is
        // missing, the message names chart_graph_layout, and line_chart and everything after it
        // are never searched for.
        int id = R.id.chart_top_layout;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.chart_start_image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.chart_end_image;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView2 != null) {
                    id = R.id.chart_info_layout;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (linearLayout2 != null) {
                        id = R.id.chart_middle_layout;
                        LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (linearLayout3 != null) {
                            id = R.id.chart_graph_layout;
                            LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout4 != null) {
                                id = R.id.line_chart;
                                LineChart lineChart = (LineChart) ViewBindings.findChildViewById(view, id);
                                if (lineChart != null) {
                                    id = R.id.chart_bottom_layout;
                                    LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout5 != null) {
                                        id = R.id.chart_title_text;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView != null) {
                                            id = R.id.chart_subtitle_text;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (textView2 != null) {
                                                id = R.id.center_text;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textView3 != null) {
                                                    id = R.id.chart_summary_text;
                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textView4 != null) {
                                                        id = R.id.chart_start_label;
                                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (textView5 != null) {
                                                            id = R.id.chart_end_label;
                                                            TextView textView6 = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (textView6 != null) {
                                                                // The root is passed first, followed by every found
                                                                // view in lookup order. The cast to LinearLayout
                                                                // happens only here, after all fourteen checks.
                                                                return new ChartDetailBinding((LinearLayout) view, linearLayout, imageView, imageView2,
                                                                        linearLayout2, linearLayout3, linearLayout4, lineChart, linearLayout5, textView,
                                                                        textView2, textView3, textView4, textView5, textView6);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup; getResourceName renders id in "package:id/name" form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the same LinearLayout that bind received, which is the view inflate may have added
     * to the parent.
     */
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
