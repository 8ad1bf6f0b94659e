/*
 * Shows where pain was reported by drawing selected region images over a base image in a
 * MultiPartsImageView, plus a progress bar and a not-enough-data message. onCreateView inflates
 * the layout, and bindViews stores these views. loadReport starts a PainPositionReportTask for the
 * date range and keeps it in reportTask. showPositions turns a set of PainPosition values into the
 * region image ids and selected indexes the image view takes. Tapping the title opens the
 * more-info text.
 */
package com.garbenor.migraineapp.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.multipartsimageview.MultiPartsImageView;
import com.garbenor.service.migraine.PainPosition;
import com.garbenor.service.migraine.reports.PainPositionReport;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Fragment to show Pain Position Report.
 */
public class PainPositionReportFragment extends BaseReportFragment implements
        View.OnClickListener, DateRangeListener2 {

    private MultiPartsImageView positionImageView;
    private int[] positionImageIds;
    ProgressBar progressBar = null;
    /** Base Image Resource. */
    private int baseImageId = R.drawable.pain_location_r_0;
    /**
     * The map image is passed to setImages together with the base image and the region images.
     */
    private int mapImageId = R.drawable.pain_location_map;
    /**
     * Filled with key+1 by getPositionImageId; the name with 0 is the base image.
     */
    private static String positionImageFormat = "pain_location_r_%d";
    private static String resourceType = "drawable";
    /** Shown when there is not enough data. */
    TextView emptyView;
    LinearLayout reportLayout;
    private AsyncTask<Void, Void, PainPositionReport> reportTask;

    /**
     * Default constructor.
     */
    public PainPositionReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.layout_pain_position_report, container,
                false);
        bindViews();
        return rootView;
    }

    /**
     * Gets the appropriate resource id according to key values
     * 
     * @param key index of the pain position.
     */
    private int getPositionImageId(int key) {
        // Key 0 gives "pain_location_r_1", so region images start at 1 and r_0 stays the base
        // image. getIdentifier returns 0 if no such drawable exists.
        String formatedImageName = String.format(Locale.ENGLISH, positionImageFormat,
                key + 1);
        int imageId = getResources().getIdentifier(formatedImageName,
                resourceType, getActivity().getPackageName());
        return imageId;
    }

    /**
     * This method binds the view objects from xml.
     */
    private void bindViews() {
        positionImageView =
                (MultiPartsImageView) rootView.findViewById(R.id.painLocationImageView);
        ((TextView) rootView.findViewById(R.id.textview_sleep_migraine_correlation_report_title)).setOnClickListener(this);
        emptyView = (TextView) rootView.findViewById(R.id.text_view_not_enough_data);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.layout_report_pain_position);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_pain_position_report);
    }

    /**
     * This method is used for showing the given pain positions on the image.
     * 
     * @param painPositions to be displayed on image.
     */
    private void showPositions(Set<PainPosition> painPositions) {
        // Both ids are reset to their defaults on every call before being passed to setImages.
        baseImageId = R.drawable.pain_location_r_0;
        mapImageId = R.drawable.pain_location_map;
        // There is one image id per PainPosition constant, in ordinal order, so a position's
        // ordinal indexes its image in this array.
        positionImageIds = new int[PainPosition.values().length];
        for (int i = 0; i < positionImageIds.length; i++) {
            positionImageIds[i] = getPositionImageId(i);
        }
        // Selected entries are the ordinals, in the set's iteration order; an empty set gives an
        // empty array.
        int[] selectedImageIds = new int[painPositions.size()];
        int i = 0;
        for (PainPosition position : painPositions) {
            selectedImageIds[i] = position.ordinal();
            i++;
        }
        positionImageView.setImages(baseImageId, mapImageId, positionImageIds, selectedImageIds);
        // Touch selection is turned off, so the image only displays the report and cannot change
        // the selection.
        positionImageView.setTouchSelectionEnabled(false);
    }

    @Override
    public void loadReport(Date startDate, Date endDate) {
        // The task is kept in reportTask.
        reportTask = new PainPositionReportTask(this, startDate, endDate);
        reportTask.execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.pain_position_report_more_info);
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
        return 7;
    }
}
