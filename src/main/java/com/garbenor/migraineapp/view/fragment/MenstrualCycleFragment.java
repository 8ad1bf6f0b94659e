/*
 * Draws a pie chart of a menstrual cycle report from its "yes" and "soon" fractions plus any
 * remaining share, or shows an empty message when the report is null. onCreateView inflates the
 * layout and passes the saved bundle to the ChartView. It then gets the MigraineService and at
 * once starts a PatientLoadTask. loadReport starts a MenstrualReportTask for a date range and
 * keeps it in reportTask, and showReport rebuilds the chart from the result. The fragment's pause,
 * resume and destroy callbacks are forwarded to the ChartView, and tapping the title opens the
 * more-info text.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.font.AppFont;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.Patient;
import com.garbenor.service.migraine.reports.MenstrualCycleReport;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.PieDonutSeries;
import com.shinobicontrols.charts.PieSeries;
import com.shinobicontrols.charts.PieSeriesStyle;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Menstrual Cycle Report Class.
 */
public class MenstrualCycleFragment extends BaseReportFragment implements
        View.OnClickListener, DateRangeListener2 {
    static final String LOG_TAG = MenstrualCycleFragment.class.getName();

    int cycleStartDay;
    int cycleEndDay;
    int cycleLength;
    int cycleIndex;
    int cycleCount;
    int cycleOffset;
    String cycleLabel;
    String cycleNote;
    String cycleTitle;
    /** Reference to the MigraineService. */
    MigraineService migraineService;
    /** Layout holding the report. */
    RelativeLayout reportLayout;
    /** Fraction of outer radius pie in doughnut chart. */
    static float outerRadius = 0.65f;
    /** Task responsible for Loading Patient Info. */
    private AsyncTask<Void, Void, Patient> patientTask;
    /** Task responsible for loading Report. */
    private AsyncTask<Void, Void, MenstrualCycleReport> reportTask;
    /** bundle object to store fragments state. */
    private Bundle savedState = null;
    /** Progress bar to depict the status of patient loading and report loading. */
    ProgressBar progressBar = null;

    /**
     * Default Constructor.
     */
    public MenstrualCycleFragment() {
    }

    /**
     * The ChartView gets onCreate with the saved bundle, and patient loading starts as soon as the
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The saved bundle is stored here and also handed to the ChartView's onCreate below.
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.layout_report_menstrual_cycle, container,
                false);
        ((TextView) rootView.findViewById(R.id.text_view_menstrual_report_title)).setOnClickListener(this);
        ((ChartView) rootView.findViewById(R.id.chart_menstrual)).onCreate(savedInstanceState);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_menstrual_report);
        reportLayout = (RelativeLayout) rootView.findViewById(R.id.relative_menstrual_chart);
        migraineService = MigraineServiceFactory.getMigraineService();
        // Patient loading starts on every view creation, including when the fragment is recreated.
        startLoading();
        return rootView;
    }

    @Override
    public void onPause() {
        ((ChartView) rootView.findViewById(R.id.chart_menstrual)).onPause();
        // The chart is paused just above, before the fragment's own onPause runs; onResume mirrors
        // this order by calling super first.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ChartView) rootView.findViewById(R.id.chart_menstrual)).onResume();
    }

    @Override
    public void onDestroy() {
        ((ChartView) rootView.findViewById(R.id.chart_menstrual)).onDestroy();
        // The chart is destroyed before the fragment's own onDestroy.
        super.onDestroy();
    }

    /**
     * Method to start loading patient information.
     */
    public void startLoading() {
        patientTask = new PatientLoadTask(this);
        patientTask.execute();
    }

    /**
     * Method to show the report on succes handler.
     * 
     * @param report Main report objects that contains only percentages.
     */
    public void showReport(MenstrualCycleReport report) {
        ((TextView) rootView.findViewById(R.id.text_view_menstrual_report_title)).setTypeface(AppFont.REGULAR.getTypeface());
        // The empty view is looked up on each call. It is shown only for a null report and hidden
        // again once a chart is drawn.
        TextView emptyView = (TextView) rootView.findViewById(R.id.text_view_not_entered);
        if (report == null) {
            emptyView.setTypeface(AppFont.REGULAR.getTypeface());
            progressBar.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The chart and the visibility of the progress bar and report layout are updated on
            // every load, including after the fragment was recreated with saved state.
            if (report != null) {
                ChartView chartView = ((ChartView) rootView.findViewById(R.id.chart_menstrual));
                ShinobiChart shinobiChart = chartView.getShinobiChart();
                shinobiChart.getStyle().setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // Below ICE_CREAM_SANDWICH the plot area gets the summart_report_background color;
                // otherwise it is transparent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    shinobiChart.getStyle()
                            .setPlotAreaBackgroundColor(getResources().getColor(R.color.summart_report_background));
                } else {
                    shinobiChart.getStyle()
                            .setPlotAreaBackgroundColor(getResources().getColor(R.color.transparent));
                }

                // Series from an earlier showReport call are removed, so a reload draws one pie
                // rather than adding another series to the chart.
                for (Series<?> serie : shinobiChart.getSeries()) {
                    shinobiChart.removeSeries(serie);
                }

                double soonFraction = report.getSoonPercentage();
                double yesFraction = report.getYesPercentage();
                // The third share is what remains after yes and soon, floored at 0. For example,
                // yes 0.6 and soon 0.3 leave about 0.1, while fractions summing above 1 leave 0.
                double otherFraction = Math.max(1 - soonFraction - yesFraction, 0);

                PieSeries pieSeries = new PieSeries();

                DataAdapter<String, Double> dataAdapter = new SimpleDataAdapter<String, Double>();

                // Slice labels use the locale's percent format, so 0.6 becomes "60%" in English.
                NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());

                dataAdapter.add(new DataPoint<String, Double>(format.format(yesFraction), yesFraction));
                dataAdapter.add(new DataPoint<String, Double>(format.format(soonFraction), soonFraction));
                // The remaining share becomes a data point only at 5% or more. With yes 0.5 and
                // soon 0.47 the remainder is 0.03, so no third point is added.
                if (otherFraction >= 0.05) {
                    dataAdapter.add(new DataPoint<String, Double>(format.format(otherFraction), otherFraction));
                }

                pieSeries.setDataAdapter(dataAdapter);

                PieSeriesStyle pieSeriesStyle = (PieSeriesStyle) pieSeries.getStyle();

                // Colors follow the order in which points were added: yes, then soon, then the
                // remaining share.
                pieSeriesStyle.setFlavorColors(new int[] {

                        getResources().getColor(R.color.pie_chart_top),
                        getResources().getColor(R.color.pie_chart_second),
                        getResources().getColor(R.color.pie_chart_other)

                });
                pieSeriesStyle.setCrustColors(new int[] {

                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white)

                });
                // A 2-unit white crust is drawn on every slice.
                pieSeriesStyle.setCrustThickness(2);
                pieSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
                pieSeriesStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
                shinobiChart.addSeries(pieSeries);
                pieSeriesStyle.setLabelTextSize(11);
                pieSeries.setSelectedPosition(0f);
                pieSeries.setOuterRadius(outerRadius);
                // The update listener gets the same NumberFormat used for the labels above.
                ShinobiChart.OnPieDonutSliceUpdateListener sliceUpdateListener =
                        new PieSliceUpdateListener(this, format);
                ShinobiChart.OnPieDonutSliceLabelDrawListener sliceLabelDrawListner =
                        new PieSliceLabelListener(this);
                shinobiChart.setOnPieDonutSliceUpdateListener(sliceUpdateListener);
                shinobiChart.setOnPieDonutSliceLabelDrawListener(sliceLabelDrawListner);

                // The progress bar and empty view are hidden only after the chart has been fully
                // configured.
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                reportLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadReport(Date startDate, Date endDate) {
        // The task is kept in reportTask.
        reportTask = new MenstrualReportTask(this, startDate, endDate);
        reportTask.execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.menstrual_cycle_report_more_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_menstrual_report_title:
                showMoreInfo();
                break;
        }
    }

    @Override
    protected int getReportType() {
        return 3;
    }
}
