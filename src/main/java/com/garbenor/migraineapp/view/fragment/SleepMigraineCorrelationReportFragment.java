/*
 * Shows a report comparing sleep with and without migraine. onCreateView inflates the layout and
 * caches its text views, box and progress bar. loadReport starts a SleepReportLoadTask for the
 * given range and holds it in loadTask. The cached views and formatDuration are package-visible
 * rather than private, so other code in this package can reach them. Tapping the title opens the
 * text returned by getMoreInfoText.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.service.migraine.reports.SleepMigraineCorrelationReport;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SleepMigraineCorrelationReportFragment extends BaseReportFragment implements OnClickListener {

    
    TextView withMigraineView;
    
    TextView withoutMigraineView;
    
    TextView notEnoughDataView;
    
    LinearLayout boxLayout;
    
    ProgressBar progressBar = null;
    private AsyncTask<Void, Void, SleepMigraineCorrelationReport> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_sleep_migraine_correlation_report_fragment, container, false);
        bindViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated. Only the title gets this fragment as its click
     * listener, which is why onClick handles just that id.
     */
    private void bindViews() {
        withMigraineView = (TextView) rootView.findViewById(R.id.tv_sleep_duration_with_migraine);
        TextView title = (TextView) rootView.findViewById(R.id.textview_sleep_migraine_correlation_report_title);
        title.setOnClickListener(this);
        withoutMigraineView = (TextView) rootView.findViewById(R.id.tv_sleep_duration_without_migraine);
        notEnoughDataView = (TextView) rootView.findViewById(R.id.text_view_not_enough_data);
        boxLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_sleep_migraine_correlation_box);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_sleep_migraine_correlation);
    }

    /** Formats a duration in milliseconds with the given format taking hours and absolute minutes. */
    final static String formatDuration(long duration, String format) {
        // Hours are counted only after the leftover minutes are taken off. For example, 27,000,000
        // ms is 450 minutes, which gives 7 hours and 30 minutes. For -90 minutes the remainder is
        // -30, so hours is -1 and minutes is passed as 30, which leaves the sign on the hour only.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        long hours = (minutes - minutes % 60) / 60;
        minutes = minutes % 60;
        return String.format(Locale.getDefault(), format, hours, Math.abs(minutes));
    }

    @Override
    public void loadReport(Date from, Date to) {
        loadTask = new SleepReportLoadTask(this, from, to);
        loadTask.execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.sleep_report_more_info);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.textview_sleep_migraine_correlation_report_title:
                showMoreInfo();
                break;
        }
    }

    @Override
    protected int getReportType() {
        return 3;
    }
}
