/*
 * Shows the most frequent pain triggers for a date range as a horizontal bar chart of at most
 * three bars, with a heading that says how many are shown. loadReport shows the progress bar and
 * starts a TriggerLoadTask. updateTriggerChart then reads the triggers field, hides the progress
 * bar, sizes the chart container, and builds or reuses the chart. The fragment forwards its
 * lifecycle calls to the ChartView. It also keeps the saved instance state, so the first update
 * after a restore reuses the restored chart instead of building a new one.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.font.AppFont;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.util.Tuple;
import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.BarSeries;
import com.shinobicontrols.charts.BarSeriesStyle;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;
import com.shinobicontrols.charts.TickStyle;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TriggerReportFragment extends BaseReportFragment implements View.OnClickListener {

    private TextView topTriggerView;
    private TextView reportTitleView;

    /**
     * Trigger counts read by updateTriggerChart, which trims this list to three entries and then
     * reverses it in place.
     */
    List<Tuple<PainTrigger, Integer>> triggers = null;
    /**
     * Instance state given to onCreateView. It stays non-null only until the next
     * updateTriggerChart call, which reuses the restored chart.
     */
    private Bundle savedState = null;

    private ProgressBar progressBar = null;
    private LinearLayout chartContainer = null;
    /**
     * Chart from the last build. A non-null value means the next rebuild must strip its old series
     * and axes first.
     */
    private ShinobiChart chart = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.layout_report_triggers, container, false);
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_triggers);
        // The ChartView must get onCreate with the same saved state, and the lifecycle methods
        // below pass onPause, onResume and onDestroy on to it.
        chartView.onCreate(savedInstanceState);
        // loadReport and updateTriggerChart use the fields set here, so both need onCreateView to
        // have run first.
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_triggers);
        chartView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_triggers);
        chartView.onResume();
    }

    @Override
    public void onDestroy() {
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_triggers);
        chartView.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.linear_triggers_chart);
        progressBar = (ProgressBar) rootView
            .findViewById(R.id.progress_trigger_report);
        topTriggerView = (TextView) rootView.findViewById(R.id.text_view_top_trigger);
        reportTitleView = (TextView) rootView
            .findViewById(R.id.text_view_report_trigger_title);

        // A tap on the title goes to onClick, which calls showMoreInfo.
        reportTitleView.setOnClickListener(this);
    }

    public void updateTriggerChart() {
        progressBar.setVisibility(View.GONE);
        reportTitleView.setTypeface(AppFont.REGULAR.getTypeface());
        topTriggerView.setTypeface(AppFont.REGULAR.getTypeface());

        // Null or empty data hides the chart, shows the not-entered text and returns before any
        // sizing or drawing, so an earlier chart is left untouched.
        if (triggers == null || triggers.size() == 0) {
            chartContainer.setVisibility(View.GONE);
            topTriggerView.setText(getString(R.string.text_not_entered));
            return;
        } else if (triggers.size() == 1) {
            topTriggerView.setText(getString(R.string.text_top1_triggers));
            chartContainer.setVisibility(View.VISIBLE);
        } else if (triggers.size() == 2) {
            topTriggerView.setText(getString(R.string.text_top2_triggers));
            chartContainer.setVisibility(View.VISIBLE);
        } else if (triggers.size() > 2) {
            topTriggerView.setText(getString(R.string.text_top3_triggers));
            chartContainer.setVisibility(View.VISIBLE);
        }

        // Only the first three entries are charted. For example, five triggers become a subList of
        // indexes 0 to 2, which is a view backed by the original list.
        if (triggers.size() > 3) {
            triggers = triggers.subList(0, 3);
        }

        // Container height scales with the bar count, and the full dimension is meant for three
        // bars. With getDimension giving 600 pixels and two triggers, the height is 600 * 2 / 3 =
        // 400; the int cast drops any fraction first.
        int weight = ((int) getResources().getDimension(R.dimen.dimen_200));
        LinearLayout.LayoutParams parms
            = (LinearLayout.LayoutParams) chartContainer.getLayoutParams();
        parms.height = (weight * triggers.size()) / 3;

        chartContainer.setLayoutParams(parms);
        // The chart is built only when there is no saved state. Saved state covers only the first
        // update after a restore, so later loads rebuild the chart.
        if (savedState != null) {
            // The restored chart is used as it is; this branch adds no axes, series or styles.
            chart = ((ChartView) rootView.findViewById(R.id.chart_triggers)).getShinobiChart();
            savedState = null;
        } else {
            ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_triggers);

            // Series and axes from a previous build are removed, so the setup below starts without
            // the previous load's axes and bars.
            if (chart != null) {
                for (int i = 0; i < chart.getSeries().size(); i++) {
                    chart.removeSeries((Series) chart.getSeries().get(i));
                }
                // These casts match the axis types this method adds below: a number axis for x and
                // a category axis for y.
                NumberAxis xAxis = (NumberAxis) chart.getXAxis();
                CategoryAxis yAxis = (CategoryAxis) chart.getYAxis();
                chart.removeXAxis(xAxis);
                chart.removeYAxis(yAxis);
                List<Series<?>> seriesList = chart.getSeries();
                for (Series series : seriesList) {
                    chart.removeSeries(series);
                }
                chart = null;
            }

            chart = chartView.getShinobiChart();
            chart.getStyle().setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
            // Devices older than Ice Cream Sandwich get the opaque plot background, and newer ones
            // get the transparent variant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                chart.getStyle().setPlotAreaBackgroundColor(getResources().getColor(
                    R.color.summart_report_background));
            } else {
                chart.getStyle()
                    .setPlotAreaBackgroundColor(getResources()
                        .getColor(R.color.summart_report_background_transparent));
            }

            // Create a numberAxis to be used as the xAxis
            NumberAxis xAxis = new NumberAxis();
            xAxis.setPosition(Axis.Position.REVERSE);
            xAxis.setMinorTickFrequency(null);

            // Aims for about five major ticks up to the first entry's count, which is read before
            // the list is reversed. A count of 12 gives ceil(12 / 5.0) = 3, so a tick every 3; any
            // count from 1 to 5 gives 1.
            xAxis.setMajorTickFrequency(Math.ceil(triggers.get(0).getValue().intValue() / 5.0));
            xAxis.enableDoubleTap(false);

            chart.addXAxis(xAxis);

            // Create a categoryAxis to be used as the yAxis
            CategoryAxis yAxis = new CategoryAxis();
            yAxis.getStyle().setLineColor(getResources().getColor(R.color.light_gray));
            yAxis.enableDoubleTap(false);
            chart.addYAxis(yAxis);

            // A line length of 0 hides the tick marks and leaves only the styled labels; the y
            // axis below uses the same settings.
            TickStyle xTickStyle = new TickStyle();
            xTickStyle.setLabelColor(getResources().getColor(R.color.dark_cerulean));
            xTickStyle.setLabelTextSize(14);
            xTickStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
            xTickStyle.setLineLength(0);
            xAxis.getStyle().setTickStyle(xTickStyle);

            TickStyle yTickStyle = new TickStyle();
            yTickStyle.setLabelColor(getResources().getColor(R.color.dark_cerulean));
            yTickStyle.setLabelTextSize(14);
            yTickStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
            yTickStyle.setLineLength(0);

            yAxis.getStyle().setTickStyle(yTickStyle);

            // Reversing makes the first entry the last one added, so it gets bar_chart_first
            // below. This changes the triggers list itself, and through a subList also the list it
            // was cut from.
            Collections.reverse(triggers);
            int initValue = 0;
            for (Tuple<PainTrigger, Integer> trigger : triggers) {
                initValue++;
                BarSeries barSeries = new BarSeries();
                SimpleDataAdapter<DataPoint> barDataAdapter = new SimpleDataAdapter<DataPoint>();
                // Each series holds one point: the count on the number axis against the trigger
                // name on the category axis, which makes the bars horizontal.
                barDataAdapter.add(new DataPoint<Number, String>(trigger.getValue(),
                    trigger.getKey().getName()));
                barSeries.setDataAdapter(barDataAdapter);
                barSeries.setStackId(0);

                int color = -1;
                // The colour depends on the bar count and on initValue, the 1-based adding
                // position, so the last bar added always gets bar_chart_first. With three bars,
                // positions 1, 2 and 3 get third, second and first; with two bars, second then
                // first.
                switch (triggers.size()) {

                    case 1:
                        color = getResources().getColor(R.color.bar_chart_first);
                        break;
                    case 2:
                        switch (initValue) {

                            case 1:
                                color = getResources().getColor(R.color.bar_chart_second);
                                break;
                            case 2:
                                color = getResources().getColor(R.color.bar_chart_first);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (initValue) {

                            case 1:
                                color = getResources().getColor(R.color.bar_chart_third);
                                break;
                            case 2:
                                color = getResources().getColor(R.color.bar_chart_second);
                                break;
                            case 3:
                                color = getResources().getColor(R.color.bar_chart_first);
                                break;
                            default:
                                break;
                        }
                        break;
                }

                // -1 means no case matched, so the series keeps its default area colour.
                if (color != -1) {
                    ((BarSeriesStyle) barSeries.getStyle()).setAreaColor(color);
                }

                ((BarSeriesStyle) barSeries.getStyle()).setLineShown(false);
                ((BarSeriesStyle) barSeries.getStyle()).setFillStyle(SeriesStyle.FillStyle.FLAT);

                barSeries.setCrosshairEnabled(false);
                chart.addSeries(barSeries);
            }
        }
    }

    @Override
    public void loadReport(Date startDate, Date endDate) {
        // The progress bar stays visible and the chart hidden until updateTriggerChart runs,
        // because that is where the progress bar is hidden again.
        progressBar.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.GONE);
        topTriggerView.setText("");
        new TriggerLoadTask(this, startDate, endDate).execute();
    }

    @Override
    protected String getMoreInfoLabel() {
        return getString(R.string.trigger_report_more_info);
    }

    @Override
    public void onClick(View view) {
        // Only the title view is registered in initViews, and only its ID leads to showMoreInfo.
        switch (view.getId()) {
            case R.id.text_view_report_trigger_title:
                showMoreInfo();
                break;
            default:
                break;

        }
    }

    @Override
    protected int getReportType() {
        return 5;
    }
}
