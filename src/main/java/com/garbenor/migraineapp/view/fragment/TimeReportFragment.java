/*
 * Shows a time-of-day summary as a pie chart together with weekday and weekend shares. loadReport
 * clears savedState, shows the spinner and starts a TimeReportLoadTask. updateChart then reads
 * summaryReport and either shows the not-entered text or fills the percentage labels. When
 * building, it draws a three-slice pie (top slot, second slot, rest) with listeners for slice
 * updates and label drawing. The ChartView receives the saved state and the fragment's lifecycle
 * calls, and formatTimeRange turns two hours of the day into a lowercase range string.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.HourFormatter;
import com.garbenor.service.migraine.reports.TimeSlot;
import com.garbenor.service.migraine.reports.TimeSummaryReport;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.PieDonutSeries;
import com.shinobicontrols.charts.PieSeries;
import com.shinobicontrols.charts.PieSeriesStyle;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeReportFragment extends BaseReportFragment implements OnClickListener {
    String topSlotLabel;

    /**
     * Read by updateChart, which needs it to be non-null; no method here assigns it.
     */
    TimeSummaryReport summaryReport = null;

    String weekdaysLabel, weekendsLabel;

    /**
     * Non-null after recreation from saved state, and loadReport is the only place that clears it.
     * While it is set, updateChart keeps the restored chart.
     */
    private Bundle savedState = null;

    private ProgressBar progressBar = null;

    private RelativeLayout chartContainer;

    private TextView notEnteredView;
    
    /**
     * The fraction passed to setOuterRadius for the pie. Because it is static and non-final, a
     * change affects every instance.
     */
    static float outerRadius = 0.65f;
    int topSlotIndex;
    int secondSlotIndex;
    int thirdSlotIndex;

    int startHour;
    int endHour;

    int slotCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = inflater.inflate(R.layout.layout_report_time, container, false);

        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_time);
        chartView.onCreate(savedInstanceState);

        bindViews();
        return rootView;
    }

    @Override
    public void onPause() {
        // The chart is paused before the fragment's own onPause and resumed after its onResume.
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_time);
        chartView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_time);
        chartView.onResume();
    }

    @Override
    public void onDestroy() {
        ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_time);
        chartView.onDestroy();
        super.onDestroy();
    }

    private void bindViews() {
        chartContainer = (RelativeLayout) rootView.findViewById(R.id.relative_time_chart);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_time_report);
        notEnteredView = (TextView) rootView.findViewById(R.id.text_view_not_entered);
        TextView titleView = (TextView) rootView.findViewById(R.id.text_view_time_report_title);
        titleView.setOnClickListener(this);
        titleView.setTypeface(AppFont.REGULAR.getTypeface());
    }
    

    public void updateChart() {
        notEnteredView.setTypeface(AppFont.REGULAR.getTypeface());
        // Uses exact float comparison, so a report counts as empty only when its top, second and
        // weekend values are all exactly zero.
        if (summaryReport.getSecondSlotTimePercentage() == 0f && summaryReport.getTopTimeSlotPercentage() == 0f
                && summaryReport.getWeekend() == 0f) {
            progressBar.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
            notEnteredView.setVisibility(View.VISIBLE);
        } else {

            ((TextView)rootView.findViewById(R.id.text_view_weekdays)).setTypeface(AppFont.REGULAR.getTypeface());
            ((TextView)rootView.findViewById(R.id.text_view_weekends)).setTypeface(AppFont.REGULAR.getTypeface());
            TextView weekdaysView = (TextView) rootView.findViewById(R.id.text_view_weekdays_percent);
            weekdaysView.setTypeface(AppFont.REGULAR.getTypeface());
            TextView weekendsView = (TextView) rootView.findViewById(R.id.text_view_weekends_percent);
            weekendsView.setTypeface(AppFont.REGULAR.getTypeface());
            double topTimeSlotPercentage = summaryReport.getTopTimeSlotPercentage();
            double secondSlotTimePercentage = summaryReport.getSecondSlotTimePercentage();
            // The rest is whatever the top two slots leave, clamped at zero. For example, 0.5 and
            // 0.3 give 0.2, while 0.7 and 0.4 give 0 instead of -0.1.
            double restPercentage = Math.max(1 - topTimeSlotPercentage - secondSlotTimePercentage, 0d);
            double weekend = summaryReport.getWeekend();
            // Weekdays show 100 minus the rounded weekend percent, so the two figures always add
            // to 100. A weekend share of 0.25 shows 25, and weekdays show 75.
            weekdaysView.setText(Html.fromHtml(String.format(
                    getResources().getString(R.string.text_percent_format_html), (100 - Math.round(weekend * 100)))));
            weekendsView.setText(Html.fromHtml(String.format(
                    getResources().getString(R.string.text_percent_format_html), Math.round(weekend * 100))));
            TimeSlot topSlot = summaryReport.getTopTimeSlot();
            TimeSlot secondSlot = summaryReport.getSecondTimeSlot();

            // Only a fresh creation or a new load builds the chart. This branch is also where the spinner is
            // hidden and the chart container shown.
            if (savedState == null) {
                ChartView chartView = (ChartView) rootView.findViewById(R.id.chart_time);
                ShinobiChart chart = chartView.getShinobiChart();
                chart.getStyle().setBackgroundColor(getResources().getColor(android.R.color.transparent));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    chart.getStyle().setPlotAreaBackgroundColor(getResources().getColor(R.color.summart_report_background));
                } else {
                    chart.getStyle().setPlotAreaBackgroundColor(getResources().getColor(R.color.transparent));
                }
                // Existing series are removed first, so a rebuild after a new load does not add a
                // second pie over the old one.
                for (Series<?> series : chart.getSeries()) {
                    chart.removeSeries(series);
                }
                // Slice labels use the default locale's percent format, so 0.5 becomes "50%" in an
                // English locale, while the slice values stay as fractions.
                NumberFormat formatter = NumberFormat.getPercentInstance(Locale.getDefault());
                PieSeries pieSeries = new PieSeries();
                SimpleDataAdapter<String, Double> adapter = new SimpleDataAdapter<String, Double>();
                adapter.add(new DataPoint<String, Double>(formatter.format(topTimeSlotPercentage),
                        topTimeSlotPercentage));
                adapter.add(new DataPoint<String, Double>(formatter.format(secondSlotTimePercentage),
                        secondSlotTimePercentage));
                adapter.add(new DataPoint<String, Double>(formatter.format(restPercentage), restPercentage));
                pieSeries.setDataAdapter(adapter);

                PieSeriesStyle pieSeriesStyle = pieSeries.getStyle();
                // Flavor colours follow the data point order: top, second, rest. The white crusts
                // of thickness 2 separate the slices.
                pieSeriesStyle.setFlavorColors(new int[] {getResources().getColor(R.color.pie_chart_top),
                        getResources().getColor(R.color.pie_chart_second), getResources().getColor(R.color.pie_chart_other)});

                pieSeriesStyle.setCrustColors(new int[] {getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white), getResources().getColor(R.color.white)});
                pieSeriesStyle.setCrustThickness(2f);
                pieSeriesStyle.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
                pieSeriesStyle.setLabelTypeface(AppFont.REGULAR.getTypeface());
                chart.addSeries(pieSeries);
                pieSeriesStyle.setLabelTextSize(11f);
                // Selects the first slice, which is the top slot.
                pieSeries.setSelectedPosition(0);
                pieSeries.setOuterRadius(outerRadius);
                // The slice update listener receives the same formatter and both time slots, and
                // the label listener receives this fragment.
                chart.setOnPieDonutSliceUpdateListener(new PieSliceUpdateListener2(this, formatter, topSlot, secondSlot));
                chart.setOnPieDonutSliceLabelDrawListener(new PieSliceLabelListener2(this));
                progressBar.setVisibility(View.GONE);
                chartContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    static String formatTimeRange(int left, int right) {
        // Uses today's date in the default time zone with minutes and seconds set to zero, and
        // only the hour changes between the two formats; milliseconds are left as they are. The
        // joined text is lowercased under English rules, whatever the device locale.
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.HOUR_OF_DAY, left);
        String startString = HourFormatter.format(startCal);
        startCal.set(Calendar.HOUR_OF_DAY, right);
        String endString = HourFormatter.format(startCal);
        return (startString + " - " + endString).toLowerCase(Locale.ENGLISH);
    }

    @Override
    public void loadReport(Date from, Date to) {
        // Cleared before loading so that the next updateChart builds a fresh chart instead of
        // keeping a restored one.
        savedState = null;
        progressBar.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.GONE);
        notEnteredView.setVisibility(View.GONE);
        new TimeReportLoadTask(this, from, to).execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.time_report_more_info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_view_time_report_title:
                showMoreInfo();
                break;
        }
    }

    @Override
    protected int getReportType() {
        return 3;
    }

}
