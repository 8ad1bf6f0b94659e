/*
 * Shows a pain intensity report as three labels in an upper row and three indicator images in a
 * lower row, plus a progress bar and a not-enough-data message. onCreateView inflates the layout,
 * and bindViews stores these views in fields. loadReport starts a PainIntensityReportTask for the
 * date range and keeps it in reportTask. getIndicatorImageId maps an intensity key to an indicator
 * drawable by name, and tapping the title opens the more-info text.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.service.migraine.reports.PainIntensityReport;

import java.util.Date;
import java.util.Locale;

/**
 * Fragment that shows Pain Intensity Report.
 */
public class PainIntensityReportFragment extends BaseReportFragment implements
        View.OnClickListener {
    ProgressBar progressBar = null;
    TextView startLabel;
    TextView middleLabel;
    TextView endLabel;
    TextView emptyView;
    ImageView startImage, middleImage, endImage;
    LinearLayout reportLayout;
    /**
     * Resource type passed to getIdentifier for the indicator image lookup.
     */
    private static String resourceType = "drawable";
    /**
     * Filled with a single number by getIndicatorImageId to form a drawable name.
     */
    private String indicatorImageFormat = "pain_intensity_indicator_image_%d";
    private AsyncTask<Void, Void, PainIntensityReport> reportTask;

    /**
     * Default Constructor.
     */

    public PainIntensityReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_pain_intensity_report, container,
                false);
        bindViews();
        return rootView;
    }

    /**
     * This method reads the view objects and binds to instance variables.
     */
    private void bindViews() {
        ((TextView) rootView.findViewById(R.id.textview_sleep_migraine_correlation_report_title)).setOnClickListener(this);
        // The stored views are fields visible within the package, so code outside this class can
        // fill them once a report is ready.
        endLabel = (TextView) rootView.findViewById(R.id.textview_report_pain_intensity_upper_row_end);
        startLabel = (TextView) rootView.findViewById(R.id.textview_report_pain_intensity_upper_row_start);
        middleLabel = (TextView) rootView.findViewById(R.id.textview_report_pain_intensity_upper_row_middle);
        endImage = (ImageView) rootView.findViewById(R.id.imageview_report_pain_intensity_lower_row_end);
        startImage = (ImageView) rootView.findViewById(R.id.imageview_report_pain_intensity_lower_row_start);
        middleImage = (ImageView) rootView.findViewById(R.id.imageview_report_pain_intensity_lower_row_middle);
        emptyView = (TextView) rootView.findViewById(R.id.text_view_not_enough_data);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.layout_report_pain_intensity);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_pain_intensity_report);
    }

    /**
     * This method takes care of getting the appropriate image id
     * 
     * @param key acts as a key for the image to be displayed.
     */
    final int getIndicatorImageId(int key) {
        // (key+1)/2 uses integer division, so keys pair up: 1 and 2 give 1, 3 and 4 give 2, and 0
        // gives 0. Key 3 therefore looks up "pain_intensity_indicator_image_2". Locale.ENGLISH
        // keeps the digits in the name ASCII whatever the device locale.
        String formatedImageName = String.format(Locale.ENGLISH, indicatorImageFormat,
                (key + 1) / 2);
        // getIdentifier returns 0 when no drawable has that name, and that 0 is returned to the
        // caller unchanged.
        int imageId = getResources().getIdentifier(formatedImageName,
                resourceType, getActivity().getPackageName());
        return imageId;
    }

    @Override
    protected void loadReport(Date startDate, Date endDate) {
        // The task is kept in reportTask.
        reportTask = new PainIntensityReportTask(this, startDate, endDate);
        reportTask.execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.intensity_report_more_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
