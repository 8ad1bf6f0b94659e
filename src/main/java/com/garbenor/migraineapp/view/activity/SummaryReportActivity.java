/*
 * Shows summary reports under a custom action bar and a scroll view, with a button for loading
 * more reports. Each SummaryReportFragment is recorded as it attaches, scroll changes go to
 * ScrollListener, and a selected date range starts SummaryReportTask with that range. Both the
 * action bar arrow and the system back key go through onBackPressed, which logs a tracking event
 * first.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.view.fragment.DateRangeListener;
import com.garbenor.migraineapp.view.fragment.SummaryReportFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryReportActivity extends BaseActivity implements OnClickListener,
        DateRangeListener {

    static final String TAG = SummaryReportActivity.class.getName();

    private TextView titleText = null;
    private ImageView settingsIcon = null;
    private RelativeLayout backButtonLayout;
    ScrollView scrollView;
    /**
     * Appended to in onAttachFragment; fragments of any other type are not recorded.
     */
    List<SummaryReportFragment> summaryFragments = new ArrayList<SummaryReportFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_report);

        setupActionBar();

        scrollView = (ScrollView) findViewById(R.id.scrollview_summary_report);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));

        ((Button)findViewById(R.id.button_get_more_reports)).setOnClickListener(new GetMoreReportsListener(this));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof SummaryReportFragment) {
            summaryFragments.add((SummaryReportFragment) fragment);
        }
    }

    private void setupActionBar() {
        // Setup ActionBar
        getSupportActionBar().setCustomView(R.layout.layout_action_bar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        settingsIcon = (ImageView) findViewById(R.id.im_actionbar_setting);
        // The shared action bar layout has a settings icon that this screen hides.
        settingsIcon.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.text_actionbar);
        titleText.setTypeface(AppFont.BOLD.getTypeface());
        Drawable drawable = getResources().getDrawable(R.color.dark_cerulean);
        getSupportActionBar().setBackgroundDrawable(drawable);

        backButtonLayout = (RelativeLayout) findViewById(R.id.im_actionbar_backaction);
        backButtonLayout.setOnClickListener(this);

        titleText.setText(R.string.text_action_bar_summary_report_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_actionbar_backaction:
                // Routed through onBackPressed so the tracking event fires for the arrow as well
                // as the back key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDateRangeSelected(Date startDate, Date endDate) {
        // Each selection starts a separate task; nothing here cancels one started for an earlier
        // range.
        new SummaryReportTask(this, this, startDate, endDate).execute();
    }

    @Override
    public void onBackPressed() {
        MainApplication.trackEvent(this, "BACK_FROM_SUMMARY_REPORT");
        super.onBackPressed();
    }
}
