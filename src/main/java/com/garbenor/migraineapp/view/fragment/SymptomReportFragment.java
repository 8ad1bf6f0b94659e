/*
 * Shows the most frequent symptoms of a date range as a horizontal bar chart. loadReport shows the
 * spinner, hides the chart and starts a SymptomReportLoadTask. updateChart then reads
 * symptomTotals and either shows the not-entered text or sizes and builds the chart for up to
 * three entries. The ChartView is given the fragment's saved state and lifecycle calls, and
 * savedState decides whether updateChart builds a new chart or keeps the restored one. Tapping the
 * title opens the more-info text.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.service.migraine.Symptom;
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

public class SymptomReportFragment extends BaseReportFragment implements OnClickListener {
    private TextView topSymptomView;
    private TextView titleView;
    /**
     * Symptom/count pairs read by updateChart; null or empty shows the not-entered text.
     * updateChart trims the list to three entries and reverses it in place, so after a chart build
     * its order is the reverse of what was supplied.
     */
    List<Tuple<Symptom, Integer>> symptomTotals = null;
    /**
     * Non-null when the fragment is recreated from saved state. The first updateChart then leaves
     * the chart as the ChartView restored it and clears this, so later calls rebuild the chart.
     */
    private Bundle savedState = null;
    private ProgressBar progressBar = null;
    private LinearLayout chartContainer = null;
    private ShinobiChart chart = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.layout_report_symptoms, container, false);

        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_symptoms);
        // The ChartView needs the saved state at creation so it can restore its chart. Each
        // lifecycle method below repeats the lookup by id, so they all rely on rootView having
        // been inflated here.
        chartView.onCreate(savedInstanceState);

        bindViews();
        return rootView;
    }

    @Override
    public void onPause() {
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_symptoms);
        chartView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_symptoms);
        chartView.onResume();
    }

    @Override
    public void onDestroy() {
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_symptoms);
        chartView.onDestroy();
        super.onDestroy();
    }

    private void bindViews() {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.linear_symptoms_chart);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_symptom_report);
        topSymptomView = (TextView) rootView.findViewById(R.id.text_view_top_symptom);
        titleView = (TextView) rootView.findViewById(R.id.text_view_report_symptom_title);
        titleView.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    public void updateChart() {
        // The spinner is hidden first on every path, because loadReport left it visible.
        progressBar.setVisibility(View.GONE);
        titleView.setTypeface(AppFont.REGULAR.getTypeface());
        topSymptomView.setTypeface(AppFont.REGULAR.getTypeface());
        if (symptomTotals == null || symptomTotals.size() == 0) {
            chartContainer.setVisibility(View.GONE);
            topSymptomView.setText(getString(R.string.text_not_entered));
        } else {
            // The header text is picked by the number of entries: one, two, or three and more,
            // which share the top-three text.
            if (symptomTotals.size() == 1) {
                topSymptomView.setText(getString(R.string.text_top1_symptoms));
                chartContainer.setVisibility(View.VISIBLE);
            } else if (symptomTotals.size() == 2) {
                topSymptomView.setText(getString(R.string.text_top2_symptoms));
                chartContainer.setVisibility(View.VISIBLE);
            } else if (symptomTotals.size() > 2) {
                topSymptomView.setText(getString(R.string.text_top3_symptoms));
                chartContainer.setVisibility(View.VISIBLE);
            }
            // subList returns a view of the first three entries, so the reverse further down also
            // reorders those entries in the list the view came from.
            if (symptomTotals.size() > 3) {
                symptomTotals = symptomTotals.subList(0, 3);
            }
            // Chart height scales with the number of shown symptoms (at most three)
            int height = (int) getResources().getDimension(R.dimen.dimen_200);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chartContainer.getLayoutParams();
            // Example: if the dimension resolves to 600 px and there are two entries, the height
            // is 600 * 2 / 3 = 400 px. Multiplying first avoids size / 3 truncating to 0.
            layoutParams.height = height * symptomTotals.size() / 3;
            chartContainer.setLayoutParams(layoutParams);
            if (savedState == null) {
                ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_symptoms);

                // A chart left from an earlier build is emptied of its series and both axes before
                // the field is set again from getShinobiChart, so the new axes and bars are not
                // added on top of the old ones.
                if (chart != null) {

                    for (int j = 0; j < chart.getSeries().size(); j++) {
                        chart.removeSeries(chart.getSeries().get(j));
                    }
                    // These casts hold because the build below installs a NumberAxis as X and a
                    // CategoryAxis as Y.
                    NumberAxis xAxis = (NumberAxis) chart.getXAxis();
                    CategoryAxis yAxis = (CategoryAxis) chart.getYAxis();
                    chart.removeXAxis(xAxis);
                    chart.removeYAxis(yAxis);
                    for (Series<?> series : chart.getSeries()) {
                        chart.removeSeries(series);
                    }
                    chart = null;
                }
                chart = chartView.getShinobiChart();
                chart.getStyle().setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    chart.getStyle().setPlotAreaBackgroundColor(getResources().getColor(R.color.summart_report_background));
                } else {
                    chart.getStyle().setPlotAreaBackgroundColor(getResources().getColor(R.color.summart_report_background_transparent));
                }

                NumberAxis numberAxis = new NumberAxis();
                // Counts go on the X axis and symptom names on the Y axis, which gives horizontal
                // bars.
                numberAxis.setPosition(Axis.Position.REVERSE);
                numberAxis.setMinorTickFrequency(null);
                // Aims for about five major ticks across the first entry's count, read before the
                // list is reversed. A count of 12 gives ceil(2.4) = 3, and a count of 3 gives
                // ceil(0.6) = 1.
                numberAxis.setMajorTickFrequency(Math.ceil(symptomTotals.get(0).getValue().intValue() / 5d));
                numberAxis.enableDoubleTap(false);
                chart.addXAxis(numberAxis);

                CategoryAxis categoryAxis = new CategoryAxis();
                categoryAxis.getStyle().setLineColor(getResources().getColor(R.color.light_gray));
                categoryAxis.enableDoubleTap(false);

                chart.addYAxis(categoryAxis);

                TickStyle xTickStyle = new TickStyle();
                xTickStyle.setLabelColor(getResources().getColor(R.color.dark_cerulean));
                xTickStyle.setLabelTextSize(14);
                xTickStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
                xTickStyle.setLineLength(0);
                numberAxis.getStyle().setTickStyle(xTickStyle);

                TickStyle yTickStyle = new TickStyle();
                yTickStyle.setLabelColor(getResources().getColor(R.color.dark_cerulean));
                yTickStyle.setLabelTextSize(14);
                yTickStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
                yTickStyle.setLineLength(0);
                categoryAxis.getStyle().setTickStyle(yTickStyle);

                int seriesCount = 0;
                // Reversing means the entry that was first is added last, and the colour switch
                // below gives that last-added bar bar_chart_first whether there are one, two or
                // three entries.
                Collections.reverse(symptomTotals);
                // Each symptom becomes its own BarSeries with one (count, name) data point. All
                // series share stack id 0, and each series gets its own fill colour below.
                for (Tuple<Symptom, Integer> item : symptomTotals) {
                    seriesCount++;
                    BarSeries series = new BarSeries();
                    SimpleDataAdapter<Number, String> dataAdapter = new SimpleDataAdapter<Number, String>();
                    DataPoint<Number, String> dataPoint = new DataPoint<Number, String>(item.getValue(), item.getKey().getName());
                    dataAdapter.add(dataPoint);
                    series.setDataAdapter(dataAdapter);
                    series.setStackId(0);

                    // -1 means no colour was chosen, which leaves the series' default area colour.
                    // The inner default branch needs more than three entries, which the trim above
                    // rules out. With three entries the bars get third, second, first in the order
                    // they are added; with two, second then first.
                    int fillColor = -1;
                    switch (symptomTotals.size()) {
                        case 1:
                            fillColor = getResources().getColor(R.color.bar_chart_first);
                            break;
                        case 2:
                            switch (seriesCount) {
                                case 1:
                                    fillColor = (getResources().getColor(R.color.bar_chart_second));
                                    break;
                                case 2:
                                    fillColor = (getResources().getColor(R.color.bar_chart_first));
                                    break;
                            }
                            break;
                        default:
                            switch (seriesCount) {
                                case 1:
                                    fillColor = (getResources().getColor(R.color.bar_chart_third));
                                    break;
                                case 2:
                                    fillColor = (getResources().getColor(R.color.bar_chart_second));
                                    break;
                                case 3:
                                    fillColor = (getResources().getColor(R.color.bar_chart_first));
                                    break;
                                default:
                                    fillColor = -1;
                                    break;
                            }
                            break;
                    }

                    if (fillColor != -1) {
                        ((BarSeriesStyle) series.getStyle()).setAreaColor(fillColor);
                    }
                    ((BarSeriesStyle) series.getStyle()).setLineShown(false);
                    ((BarSeriesStyle) series.getStyle()).setFillStyle(SeriesStyle.FillStyle.FLAT);
                    series.setCrosshairEnabled(false);
                    chart.addSeries(series);
                }
            } else {
                // savedState is cleared only here, on the non-empty path. When the data is empty
                // it stays set until a non-empty update reaches this branch.
                chart = ((ChartView) rootView.findViewById(R.id.chart_symptoms)).getShinobiChart();
                savedState = null;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void loadReport(Date from, Date to) {
        // Puts the view in its loading state before the task starts. savedState is not cleared
        // here, so after a restore the first non-empty update still keeps the restored chart.
        progressBar.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.GONE);
        topSymptomView.setText("");

        new SymptomReportLoadTask(this, from, to).execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.symptom_report_more_info);
    }

    @Override
    public void onClick(View view) {
        // Only the title view has this fragment as its click listener, set in bindViews.
        switch (view.getId()) {
            case R.id.text_view_report_symptom_title:
                showMoreInfo();
                break;
        }

    }

   
    @Override
    protected int getReportType() {
        return 5;
    }

}
