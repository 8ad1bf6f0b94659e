/*
 * Lets the user pick a from/to date range and passes it to the hosting activity. On resume, if no
 * range is set yet, a DefaultDateRangeTask is started. Tapping the from or to row logs an event
 * and opens a date picker set to the current value, with the choice handled by
 * FromDateSelectListener or ToDateSelectListener. refreshDisplay shows both dates and hands the
 * range to the DateRangeListener registered in onAttach, or hands it nulls when the range is
 * reversed.
 */
package com.garbenor.migraineapp.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.DatePickerHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePeriodFragment extends BaseReportFragment implements OnClickListener {

    private RelativeLayout fromLayout;

    private RelativeLayout toLayout;

    private TextView fromDateView;

    private TextView toDateView;

    /**
     * Both dates must be set before refreshDisplay or the from/to clicks run. onResume treats a
     * null fromDate as no range loaded yet.
     */
    Date fromDate;

    Date toDate;

    ProgressBar progressBar = null;

    LinearLayout periodLayout;

    AsyncTask<Void, Void, Date> loadTask;

    /**
     * Stays null when the activity does not implement DateRangeListener, and every notification
     * checks for that.
     */
    private DateRangeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_time_period, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking fromDate first means resuming does not replace a range that is already set.
        if (fromDate == null) {
            loadDefaultRange();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DateRangeListener) {
            this.listener = (DateRangeListener) activity;
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_time_period);
        periodLayout = (LinearLayout) rootView.findViewById(R.id.linearPeriod);
        periodLayout.setOnClickListener(this);

        fromLayout = (RelativeLayout) rootView.findViewById(R.id.relativeFrom);
        toLayout = (RelativeLayout) rootView.findViewById(R.id.relativeTo);
        fromDateView = (TextView) rootView.findViewById(R.id.fromDateTv);
        fromDateView.setTypeface(AppFont.BOLD.getTypeface());
        toDateView = (TextView) rootView.findViewById(R.id.toDateTv);
        toDateView.setTypeface(AppFont.BOLD.getTypeface());
        TextView fromTitle = (TextView) rootView.findViewById(R.id.fromLabelTv);
        fromTitle.setTypeface(AppFont.BOLD.getTypeface());
        TextView toTitle = (TextView) rootView.findViewById(R.id.toLabelTv);
        toTitle.setTypeface(AppFont.BOLD.getTypeface());
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
    }

    private void loadDefaultRange() {
        loadTask = new DefaultDateRangeTask(this);
        loadTask.execute();
    }

    /**
     * Works in the default time zone of GregorianCalendar. For example, 14:35 on a day becomes
     * 00:00:00.000 of that day, and endOfDay gives 23:59:59.999, so a range built from both covers
     * whole days.
     */
    final Date startOfDay(Date day) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    final Date endOfDay(Date day) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    final void refreshDisplay() {
        String from = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(fromDate);
        String to = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(toDate);
        // The downArrow string is used as a format pattern with the date as its single argument,
        // and the result is rendered as HTML.
        from = String.format(getString(R.string.downArrow), from);
        to = String.format(getString(R.string.downArrow), to);
        fromDateView.setText(Html.fromHtml(from));
        toDateView.setText(Html.fromHtml(to));
        // Only a from date strictly later than the to date is rejected, so equal dates pass. On
        // rejection the listener first gets nulls, and then a default range is requested again.
        if (fromDate.after(toDate)) {
            Toast.makeText(getActivity(), R.string.periodDateError, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onDateRangeChanged(null, null);
            }
            loadDefaultRange();
        } else {
            if (listener != null) {
                listener.onDateRangeChanged(fromDate, toDate);
            }
        }
    }

    @Override
    protected String getMoreInfoText() {
        return "SHOULDN'T APPEAR!";
    }

    @Override
    public void onClick(View v) {
        // Clicks on the period row are consumed with no action.
        if (v == periodLayout) {
            return;
        }
        if (v == fromLayout) {
            MainApplication.trackEvent(getActivity(), "SUMMARY_REPORT_DATE_FROM");
            Calendar calendar = new GregorianCalendar();
            // Each picker works on a new calendar set from the stored Date rather than on the Date
            // itself.
            calendar.setTime(this.fromDate);
            DatePickerHelper.showDatePicker(getActivity(), getString(R.string.text_cancel), getString(R.string.text_ok),
                    true, calendar, new FromDateSelectListener(this));

        } else if (v == toLayout) {
            MainApplication.trackEvent(getActivity(), "SUMMARY_REPORT_DATE_TO");
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(this.toDate);
            DatePickerHelper.showDatePicker(getActivity(), getString(R.string.text_cancel), getString(R.string.text_ok),
                    true, calendar, new ToDateSelectListener(this));
        }
    }

    @Override
    protected int getReportType() {
        return 0;
    }
}
