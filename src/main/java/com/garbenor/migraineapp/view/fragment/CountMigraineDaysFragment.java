/*
 * Shows a summary for a date range: the migraine count with a plural-aware label, the average
 * migraine duration and the average sleep duration. loadReport hides the summary, shows the
 * progress bar and starts a SummaryReportTask. showSummary takes a SummaryResult holding a
 * migraine report and a sleep report, fills the views, and swaps the progress bar back for the
 * summary. Both methods use the views that bindViews looks up in onCreateView, so they need the
 * view to exist first. Durations in milliseconds are rendered through a formatted HTML string
 * resource.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.font.AppFont;
import com.garbenor.service.migraine.reports.SummaryStatisticsReport;
import com.garbenor.service.sleep.reports.SleepReport;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class to implement the fragment for getting migraine count.
 */

public class CountMigraineDaysFragment extends BaseReportFragment {
    ProgressBar progressBar;
    private TextView countView;
    private TextView titleView;
    private TextView durationView;
    private TextView sleepDurationView;
    private LinearLayout summaryLayout;

    /**
     * Default Constructor.
     */
    public CountMigraineDaysFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_summary_report_top, container,
                false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_time_period);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.linear_summary_report);
        countView = (TextView) rootView.findViewById(R.id.text_migraine_count);
        // Besides looking views up, bindViews applies the fonts once here rather than on each
        // showSummary call.
        countView.setTypeface(AppFont.BOLD.getTypeface());

        titleView = (TextView) rootView.findViewById(R.id.text_migraine_title);

        ((TextView) rootView.findViewById(R.id.text_migraine_average)).setTypeface(AppFont.BOLD.getTypeface());
        ((TextView) rootView.findViewById(R.id.text_migraine_title)).setTypeface(AppFont.BOLD.getTypeface());
        ((TextView) rootView.findViewById(R.id.text_sleep_average)).setTypeface(AppFont.BOLD.getTypeface());
        durationView = (TextView) rootView.findViewById(R.id.text_migraine_duration);
        durationView.setTypeface(AppFont.BOLD.getTypeface());
        sleepDurationView = (TextView) rootView.findViewById(R.id.text_sleep_duration);
        sleepDurationView.setTypeface(AppFont.BOLD.getTypeface());
    }

    public void showSummary(SummaryResult summary) {
        SummaryStatisticsReport migraineReport = summary.migraineReport;
        countView.setText(Integer.toString(migraineReport.getCount()));
        // The plural resource picks its wording by count according to the device locale's plural
        // rules, so a count of 1 and a count of 3 can get different labels.
        titleView.setText(getResources().getQuantityString(R.plurals.text_migraine_count_label,
                migraineReport.getCount()));
        durationView.setText(formatDuration(migraineReport.getAverageDuration()));
        SleepReport sleepReport = summary.sleepReport;
        sleepDurationView.setText(formatDuration(sleepReport.getAverageDuration()));

        progressBar.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats a duration as hours and mins using html.
     * 
     * @param duration given duration in milliseconds
     * @return the formatted duration
     */
    private static Spanned formatDuration(long duration) {
        // The string resource is a format taking hours and then minutes. For 5,580,000 ms it
        // receives 1 and 33, and the result is parsed as HTML. The application instance supplies
        // the string because this method is static and has no fragment context.
        return Html.fromHtml(String.format(Locale.getDefault(),
                MainApplication.getInstance().getString(R.string.text_sleep_with_migraine_duration),
                toWholeHours(duration), toRemainderMinutes(duration)));
    }

    private static long toWholeHours(long millis) {
        // Whole hours, truncated: 5,399,999 ms gives 1.
        return TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS);
    }

    private static long toRemainderMinutes(long millis) {
        // Total minutes modulo 60: 5,580,000 ms is 93 minutes, which leaves 33.
        return TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS) % 60L;
    }

    @Override
    public void loadReport(Date startDate, Date endDate) {
        // The old summary stays hidden behind the progress bar until showSummary reveals it.
        summaryLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new SummaryReportTask(this, startDate, endDate).execute();
    }

    @Override
    protected int getReportType() {
        return 0;
    }
}
