/*
 * Shows, for each relief record, the relief actions it covers as icons laid out three to a row,
 * plus the record's effectiveness as a rounded percentage and its duration in hours and minutes.
 * loadReport hides everything but the progress bar and starts a ReliefReportTask for the date
 * range. refreshContent then reads reliefRecords. It either builds the rows through bindRecords
 * and reveals the content, or shows the empty message. bindRecords rebuilds the actions container
 * from scratch and keeps each record's views in parallel arrays indexed by record position.
 * getIconResource picks a drawable for each action, and tapping the title opens the more-info
 * text.
 */
package com.garbenor.migraineapp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.font.AppFont;
import com.garbenor.migraineapp.view.util.ResourceNameUtils;
import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.PatientEventInfo;
import com.garbenor.service.migraine.reports.ReliefActionsReportRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CompareReliefMethodsFragment extends BaseReportFragment implements
        View.OnClickListener {
    private static final String LOG_TAG = CompareReliefMethodsFragment.class.getName();
    private ProgressBar progressBar = null;
    LinearLayout compareLayout, actionsContainer;
    private TextView emptyView;
    Context context;
    LinearLayout itemActionsLayout;
    /**
     * Joined by ResourceNameUtils.buildName with an action's resource key to form the drawable
     * name that getIconResource looks up.
     */
    private static String reliefIconPrefix = "relief_";
    /**
     * refreshContent calls isEmpty on this list, so it must be assigned before refreshContent
     * runs.
     */
    List<ReliefActionsReportRecord> reliefRecords;
    /**
     * This and the next three arrays are parallel: each is reallocated on every bindRecords call
     * with one slot per record, and index i in each belongs to the same record row.
     */
    private TextView[] percentViews;
    private TextView[] hoursViews;
    private TextView[] minutesViews;
    private View[] itemViews;
    private final String placeholderText = "";
    private TextView titleView;

    public CompareReliefMethodsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The activity serves as the Context for inflating rows and creating tables, and supplies
        // the package name for icon lookup by name.
        context = getActivity();
        rootView = inflater.inflate(R.layout.layout_compare_relief_methods,
                container, false);
        titleView = (TextView) rootView.findViewById(R.id.tv_compare_relief_methods);
        // Only the title is wired to onClick, where it opens the more-info text.
        titleView.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_compare_relief);
        compareLayout = (LinearLayout) rootView.findViewById(R.id.linear_compare_relief);
        emptyView = (TextView) rootView.findViewById(R.id.tv_record_not_entered);
        actionsContainer = (LinearLayout) rootView.findViewById(R.id.linear_relief_actions);

        return rootView;
    }

    /**
     * The progress bar is hidden in both branches. The compare layout and actions container are
     * made visible only when there is at least one record; otherwise the empty message is shown in
     * the regular font.
     */
    public void refreshContent() {
        if (!reliefRecords.isEmpty()) {
            bindRecords(reliefRecords);
            progressBar.setVisibility(View.GONE);
            compareLayout.setVisibility(View.VISIBLE);
            actionsContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.setTypeface(AppFont.REGULAR.getTypeface());
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void bindRecords(List<ReliefActionsReportRecord> records) {
        titleView.setTypeface(AppFont.REGULAR.getTypeface());
        ((TextView) rootView.findViewById(R.id.tv_compare_relief_percent_work)).setTypeface(AppFont.BOLD.getTypeface());
        ((TextView) rootView.findViewById(R.id.tv_compare_relief)).setTypeface(AppFont.BOLD.getTypeface());
        ((TextView) rootView.findViewById(R.id.tv_compare_relief_average)).setTypeface(AppFont.BOLD.getTypeface());
        // Clearing first means a repeated call replaces the rows rather than appending a second
        // set.
        actionsContainer.removeAllViews();
        percentViews = new TextView[records.size()];
        hoursViews = new TextView[records.size()];
        minutesViews = new TextView[records.size()];
        itemViews = new View[records.size()];
        for (int i = 0; i < records.size(); i++) {
            itemViews[i] = View.inflate(context, R.layout.item_action_to_relief, null);
            TextView hourView = (TextView) itemViews[i].findViewById(R.id.tv_h);
            hourView.setTypeface(AppFont.BOLD.getTypeface());
            TextView minuteView = (TextView) itemViews[i].findViewById(R.id.tv_m);
            minuteView.setTypeface(AppFont.BOLD.getTypeface());
            itemActionsLayout = (LinearLayout) itemViews[i].findViewById(R.id.ll_action_to_relief);
            TableLayout tableLayout = new TableLayout(context);
            tableLayout.setStretchAllColumns(true);
            tableLayout.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT));
            tableLayout.setWeightSum(3);

            // Relief actions are laid out three per row
            for (int k = 0; k < ((records.get(i).getReliefActions().size() - 1) / 3) + 1; k++) {
                TableRow tableRow = new TableRow(context);
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1));
                tableRow.setWeightSum(1);
                LinearLayout linearLayoutRow = new LinearLayout(context);
                // Each of the three cells below is added with weight 0.3, and the three together
                // fill this 0.9 sum.
                linearLayoutRow.setWeightSum(0.9f);

                for (int j = 0; j < 3; j++) {

                    View itemActionView = View.inflate(context, R.layout.item_actions, null);
                    TextView text_compare_relief = (TextView)
                            itemActionView.findViewById(R.id.text_compare_relief);
                    text_compare_relief.setTypeface(AppFont.REGULAR.getTypeface());
                    ImageView imageViewAction = (ImageView)
                            itemActionView.findViewById(R.id.iv_compare_actions_img);
                    TextView tvCompareActions =
                            (TextView) itemActionView.findViewById(R.id.tv_compare_actions_img);
                    tvCompareActions.setTypeface(AppFont.BOLD.getTypeface());

                    if ((j == 0) && (k == 0)) {
                        text_compare_relief.setText("");

                    }

                    // k*3+j flattens row and column into an action index. For example, row 1,
                    // column 2 reads action 5; any index at or past the action count becomes a
                    // blank cell.
                    if (((k * 3) + j) < records.get(i).getReliefActions().size()) {
                        // The actions are copied into a list so they can be read by index. Their
                        // order in the returned collection decides which cell each one fills.
                        List<PatientEventInfo<?>> reliefActionInfo =
                                new ArrayList<PatientEventInfo<?>>(records.get(i).getReliefActions());
                        imageViewAction.setImageResource(getIconResource(reliefActionInfo
                                .get((k * 3) + j)));
                        tvCompareActions.setText(reliefActionInfo.get((k * 3) + j).getName());

                    } else {
                        // Cells past the last action are still added, blank with a transparent
                        // image, so every row keeps three equally weighted columns.
                        imageViewAction.setImageResource(R.color.transparent);
                        tvCompareActions.setText("");
                        text_compare_relief.setText("");
                    }

                    linearLayoutRow.addView(itemActionView, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.WRAP_CONTENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 0.3f));
                }
                tableRow.addView(linearLayoutRow, new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1));
                tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.MATCH_PARENT));

            }
            itemActionsLayout.addView(tableLayout);
            actionsContainer.addView(itemViews[i]);

            // Odd indexes (the second, fourth and later records) get the white_blue background,
            // striping alternate rows.
            if (i % 2 != 0) {
                itemViews[i].setBackgroundColor(getResources().getColor(R.color.white_blue));
            }
            percentViews[i] = (TextView) itemViews[i].findViewById(R.id.textperCent);
            percentViews[i].setTypeface(AppFont.REGULAR.getTypeface());
            hoursViews[i] = (TextView) itemViews[i].findViewById(R.id.textHours);
            hoursViews[i].setTypeface(AppFont.REGULAR.getTypeface());
            minutesViews[i] = (TextView) itemViews[i].findViewById(R.id.textMins);
            minutesViews[i].setTypeface(AppFont.REGULAR.getTypeface());
            // Effectiveness is read as a fraction: 0.456 becomes 45.6, which rounds to 46, and the
            // string resource is appended as its suffix.
            int percent = (int) Math.round(records.get(i).getEffectiveness() * 100);
            String percentFormat = getString(R.string.text_compare_relief_percent);
            percentViews[i].setText(percent + percentFormat);
            // The duration in milliseconds is split into whole hours and leftover minutes. For
            // 5,580,000 ms this gives 1 hour, then 5,580,000 − 3,600,000 = 1,980,000 ms, which is
            // 33 minutes.
            long hour = TimeUnit.MILLISECONDS.toHours(records.get(i).getDuration());
            long minute =
                    TimeUnit.MILLISECONDS.toMinutes(records.get(i).getDuration()
                            - TimeUnit.HOURS.toMillis(hour));
            hoursViews[i].setText(String.valueOf(hour));
            // Minutes below ten get a leading zero, so 5 shows as "05" while 33 stays "33".
            minutesViews[i].setText(String.valueOf(minute >= 10 ? minute : "0" + minute));
        }

    }

    /**
     * Only an object whose class is exactly Medication (not a subclass) gets bg_medication. Any
     * other action has its drawable found by name: the prefix joined with its resource key for the
     * default locale.
     */
    public int getIconResource(PatientEventInfo<?> actionInfo) {
        int iconResourceId;
        if (actionInfo.getClass() == Medication.class) {
            iconResourceId = R.drawable.bg_medication;
        } else {
            String iconResourceName =
                    ResourceNameUtils.buildName(reliefIconPrefix, actionInfo.getResourceKey(Locale.getDefault()));
            iconResourceId =
                    getResources().getIdentifier(iconResourceName, "drawable",
                            context.getPackageName());

            // Fall back to the default icon when no matching drawable exists
            if (iconResourceId <= 0) {
                iconResourceId = R.drawable.bg_default_item;
            }
        }
        return iconResourceId;
    }

    @Override
    public void loadReport(Date startDate, Date endDate) {

        Log.i(LOG_TAG, "updateFragment: " + startDate + " " + endDate);
        // Only the progress bar stays visible while loading; the other three views remain hidden
        // until code such as refreshContent shows them again.
        progressBar.setVisibility(View.VISIBLE);
        compareLayout.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        new ReliefReportTask(this, startDate, endDate).execute();
    }

    @Override
    protected String getMoreInfoText() {
        return getString(R.string.compare_replief_method_report_more_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_compare_relief_methods:
                showMoreInfo();
                break;
        }
    }

    @Override
    protected int getReportType() {
        return 10;
    }

}
