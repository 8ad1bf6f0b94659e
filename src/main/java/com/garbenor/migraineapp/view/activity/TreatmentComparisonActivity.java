/*
 * Shows migraine statistics for two periods side by side, split at a comparison date, so that a
 * new treatment can be judged against the time before it. onCreate binds the views once, and each
 * onResume reloads the comparison. Each change in a picker also reloads it through loadComparison,
 * which runs a ProgressDialogTask on MigraineService.EXECUTOR. The first fetch also loads the
 * attack type filters and the medication start dates. The selected period, attack type filter,
 * comparison date and both selection indexes are shared state: the pickers change them, and the
 * background fetch and showReports read them.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.view.model.AllAttackTypeFilter;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.migraineapp.view.model.AttackTypeFilterItem;
import com.garbenor.migraineapp.view.model.TreatmentStartDateItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import analytics.Analytics;
import app.resources.R;
import cache.retrofit.ActivityUtils;

import app.listener.TreatmentComparisonDateListener;
import app.listener.PickerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import toast.ToastUtils;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.reports.PeriodSummaryReport;

/**
 * Acts as the click listener for the back button and the period, attack type and medication
 * selectors, which onClick tells apart by view id.
 */
public class TreatmentComparisonActivity extends BaseMigraineActivity implements View.OnClickListener {
	public static Intent createStartIntent(Context context) {
		return new Intent(context, TreatmentComparisonActivity.class);
	}

	/**
	 * The lengths the user can compare, in days; showPeriodPicker relies on the declaration order,
	 * because a list position is used directly as an index into values().
	 */
	public enum ComparisonPeriod {
		DAYS_30(30), DAYS_60(60), DAYS_90(90);

		/**
		 * Number of days, passed to the service as the period length, used as the plural count in
		 * labels and checked against the days a report actually covers.
		 */
		final int period;

		ComparisonPeriod(int period) {
			this.period = period;
		}
	}

	private TextView periodText;
	private TextView attackTypeText;
	private TextView medicationText;
	private TextView totalDaysText;
	private TextView totalDaysComparisonText;
	private ImageView totalDaysIcon;
	private TextView attacksText;
	private TextView attacksComparisonText;
	private ImageView attacksIcon;
	private TextView durationText;
	private TextView durationComparisonText;
	private ImageView durationIcon;
	private TextView attackDaysText;
	private TextView attackDaysComparisonText;
	private ImageView attackDaysIcon;
	private TextView attackFreeDaysText;
	private TextView attackFreeDaysComparisonText;
	private ImageView attackFreeDaysIcon;
	private TextView painText;
	private TextView painComparisonText;
	private ImageView painIcon;

	/**
	 * The defaults are used for the first fetch, before the user has picked anything.
	 */
	private ComparisonPeriod selectedPeriod = ComparisonPeriod.DAYS_60;
	private AttackTypeFilter attackTypeFilter = new AllAttackTypeFilter();
	/**
	 * Starts as the current time; the first load replaces it with the first medication's shifted
	 * start date when any past medication exists.
	 */
	private Date comparisonDate = new Date();

	/**
	 * Null until the first background fetch, and fetchReports uses that null as its signal to load
	 * the filters and start dates.
	 */
	private List<AttackTypeFilterItem> attackTypeFilterItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtils.requestPortraitOrientation(this);
		setContentView(R.layout.activityTreatmentComparison);
		ActivityUtils.applyWindowInsets(this, R.id.contentRoot);

		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadComparison();
	}

	/**
	 * Runs inside fetchReports, off the UI thread. The service must return at least one filter,
	 * because item 0 is marked selected without a check.
	 */
	private void loadAttackTypeFilters() {
		attackTypeFilterItems = new ArrayList<AttackTypeFilterItem>();
		MigraineService service = MigraineServiceFactory.getMigraineService();
		List<AttackTypeFilter> filters = service.findAttackTypeFilters();
		for (AttackTypeFilter filter : filters) {
			attackTypeFilterItems.add(new AttackTypeFilterItem(filter, false));
		}
		selectedAttackTypeIndex = 0;
		AttackTypeFilterItem item = attackTypeFilterItems.get(selectedAttackTypeIndex);
		item.setSelected(true);
	}

	/**
	 * -1 means the comparison date was picked freely rather than from a medication, and
	 * showReports then shows the formatted date instead of a medication name.
	 */
	private int selectedStartDateIndex;
	private List<TreatmentStartDateItem> treatmentStartDateItems;

	/**
	 * Builds the medication choices for the comparison-date picker from medications the service
	 * reports as past relative to now; the list order is the order the service returns.
	 */
	private void loadTreatmentStartDates() {
		treatmentStartDateItems = new ArrayList<TreatmentStartDateItem>();
		MigraineService service = MigraineServiceFactory.getMigraineService();
		List<Medication> medications = service.getPastMedicationsFromDate(new Date());
		for (Medication medication : medications) {
			TreatmentStartDateItem item = new TreatmentStartDateItem();
			// shift the first use date by the default time zone's offset
			item.setStartDate(new Date(medication.getFirstUseDate().getTime()
					+ TimeZone.getDefault().getOffset(medication.getFirstUseDate().getTime())));

			// The display name is built from the unshifted first use date, while the stored start
			// date is the shifted one.
			String description = describeMedication(medication);
			item.setDisplayName(description);
			treatmentStartDateItems.add(item);
		}
		// With at least one medication, the first one becomes the comparison date; with none, the
		// comparison date stays as it was.
		if (!treatmentStartDateItems.isEmpty()) {
			selectedStartDateIndex = 0;
			comparisonDate = treatmentStartDateItems.get(0).getStartDate();
		} else {
			selectedStartDateIndex = -1;
		}
	}

	private int selectedAttackTypeIndex;

	/**
	 * Looks up every view once and applies fonts and labels. Each data row holds the same child
	 * ids (rowLabel, rowValue, rowComparisonValue, rowTrendIcon), so every lookup is scoped to its
	 * row through dataRow.findViewById rather than the activity.
	 */
	private void bindViews() {
		TextView headerText = (TextView) findViewById(R.id.titleText);
		headerText.setTypeface(AsapFont.BOLD.getTypeFace());
		headerText = (TextView) findViewById(R.id.subtitleText);
		headerText.setTypeface(AsapFont.BOLD.getTypeFace());
		headerText = (TextView) findViewById(R.id.filtersTitle);
		headerText.setTypeface(AsapFont.BOLD.getTypeFace());

		periodText = (TextView) findViewById(R.id.periodSelector);
		periodText.setOnClickListener(this);
		periodText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackTypeText = (TextView) findViewById(R.id.attackTypeSelector);
		attackTypeText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackTypeText.setOnClickListener(this);
		medicationText = (TextView) findViewById(R.id.medicationSelector);
		medicationText.setOnClickListener(this);
		medicationText.setTypeface(AsapFont.REGULAR.getTypeFace());

		// The total-days row gets its own background, text colour and 14sp bold text. Its icon
		// starts hidden, and showReports reveals it only when the comparison period covers fewer
		// days than selected.
		View dataRow = findViewById(R.id.totalDaysRow);
		dataRow.setBackgroundColor(ContextCompat.getColor(this, R.color.totalRowBackground));
		TextView descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setTextColor(ContextCompat.getColor(this, R.color.totalRowText));
		descriptionText.setText(R.string.totalDaysLabel);
		descriptionText.setTypeface(AsapFont.BOLD.getTypeFace());
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		totalDaysComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		totalDaysComparisonText.setTextColor(ContextCompat.getColor(this, R.color.totalRowText));
		totalDaysComparisonText.setTypeface(AsapFont.BOLD.getTypeFace());
		totalDaysComparisonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		totalDaysText = (TextView) dataRow.findViewById(R.id.rowValue);
		totalDaysText.setTextColor(ContextCompat.getColor(this, R.color.totalRowText));
		totalDaysText.setTypeface(AsapFont.BOLD.getTypeFace());
		totalDaysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		totalDaysIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);
		totalDaysIcon.setVisibility(View.GONE);
		totalDaysIcon.setImageResource(R.drawable.incompletePeriodIcon);

		dataRow = findViewById(R.id.attacksRow);
		descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setText(R.string.attacksLabel);
		descriptionText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attacksText = (TextView) dataRow.findViewById(R.id.rowValue);
		attacksText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attacksComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		attacksComparisonText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attacksIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);

		dataRow = findViewById(R.id.averageDurationRow);
		descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setTypeface(AsapFont.REGULAR.getTypeFace());
		descriptionText.setText(R.string.averageDurationLabel);
		durationText = (TextView) dataRow.findViewById(R.id.rowValue);
		durationText.setTypeface(AsapFont.REGULAR.getTypeFace());
		durationComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		durationComparisonText.setTypeface(AsapFont.REGULAR.getTypeFace());
		durationIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);

		dataRow = findViewById(R.id.attackDaysRow);
		descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setText(R.string.attackDaysLabel);
		descriptionText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackDaysText = (TextView) dataRow.findViewById(R.id.rowValue);
		attackDaysText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackDaysComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		attackDaysComparisonText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackDaysIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);

		dataRow = findViewById(R.id.attackFreeDaysRow);
		descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setText(R.string.attackFreeDaysLabel);
		descriptionText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackFreeDaysText = (TextView) dataRow.findViewById(R.id.rowValue);
		attackFreeDaysText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackFreeDaysComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		attackFreeDaysComparisonText.setTypeface(AsapFont.REGULAR.getTypeFace());
		attackFreeDaysIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);

		dataRow = findViewById(R.id.averagePainRow);
		descriptionText = (TextView) dataRow.findViewById(R.id.rowLabel);
		descriptionText.setText(R.string.averagePainLabel);
		descriptionText.setTypeface(AsapFont.REGULAR.getTypeFace());
		painText = (TextView) dataRow.findViewById(R.id.rowValue);
		painText.setTypeface(AsapFont.REGULAR.getTypeFace());
		painComparisonText = (TextView) dataRow.findViewById(R.id.rowComparisonValue);
		painComparisonText.setTypeface(AsapFont.REGULAR.getTypeFace());
		painIcon = (ImageView) dataRow.findViewById(R.id.rowTrendIcon);

		findViewById(R.id.backButton).setOnClickListener(this);

		headerText = (TextView) findViewById(R.id.firstColumnHeader);
		headerText.setTypeface(AsapFont.BOLD.getTypeFace());
		headerText = (TextView) findViewById(R.id.secondColumnHeader);
		headerText.setTypeface(AsapFont.BOLD.getTypeFace());
	}

	/**
	 * Starts a fresh task on every call. doInBackground2 forwards to fetchReports, and onSuccess
	 * passes that result to showReports, which fills every row and selector label.
	 */
	private void loadComparison() {
		ProgressDialogTask task = new ProgressDialogTask(this) {
			// The message carries the number of days the comparison period actually covers and the
			// comparison date.
			private void showToast(final int dateGap, final Calendar comparisonDateCalendar) {
				ToastUtils.getToastInstance(TreatmentComparisonActivity.this,
						getString(R.string.shortComparisonPeriodMessage, dateGap, DateTimeUtils.formatDate(comparisonDateCalendar)),
						Toast.LENGTH_LONG).show();
			}

			@Override
			protected Object doInBackground2(Object[] params) {
				return fetchReports((Void[]) params);
			}

			protected PeriodSummaryReport[] fetchReports(Void... voids) {
				// Loading happens once per activity instance; later resumes and picker changes
				// reuse the loaded lists and the current selections.
				if (attackTypeFilterItems == null) {
					loadAttackTypeFilters();
					loadTreatmentStartDates();
				}

				MigraineService service = MigraineServiceFactory.getMigraineService();
				// showReports reads index 0 as the primary report and index 1 as the comparison
				// report, so the array must hold at least two entries.
				return service.getTreatmentComparison(comparisonDate, selectedPeriod.period, attackTypeFilter);
			}

			protected void showReports(PeriodSummaryReport[] result) {
				PeriodSummaryReport primaryReport = result[0];
				PeriodSummaryReport comparisonReport = result[1];

				// The days a period covers are its attack days plus its attack-free days; for
				// example, 12 plus 48 gives 60.
				int primaryDays = primaryReport.getAttackDays() + primaryReport.getAttackFreeDays();
				int comparisonDays = comparisonReport.getAttackDays() + comparisonReport.getAttackFreeDays();

				// trend icons are only shown when both periods cover the same number of days
				boolean showIcon = primaryDays == comparisonDays;

				// The day count is wrapped in the highlight format, put into the selector format,
				// and then rendered as HTML.
				periodText.setText(Html.fromHtml(String.format(getString(R.string.periodSelectorFormat), String.format(
						getString(R.string.highlightFormat),
						getResources().getQuantityString(R.plurals.daysCount, selectedPeriod.period, selectedPeriod.period)))));
				attackTypeText.setText(Html.fromHtml(getString(R.string.attackTypeSelectorFormat, attackTypeFilter.getDisplayName())));

				Calendar comparisonDateCalendar = Calendar.getInstance();
				comparisonDateCalendar.setTime(comparisonDate);
				String date = DateTimeUtils.formatDate(comparisonDateCalendar);
				// When a medication is selected, its display name (short description plus first
				// use date) replaces the bare formatted date.
				if (selectedStartDateIndex != -1) {
					TreatmentStartDateItem item = treatmentStartDateItems.get(selectedStartDateIndex);
					date = item.getDisplayName();
				}
				medicationText.setText(Html.fromHtml(String.format(getString(R.string.medicationSelectorFormat), String.format(
						getString(R.string.highlightFormat), date))));

				attacksText.setText(String.valueOf(primaryReport.getAttacks()));
				attacksComparisonText.setText(String.valueOf(comparisonReport.getAttacks()));
				// Fewer attacks in the primary period counts as an improvement, so lessIsGood is
				// true.
				updateTrendIcon(attacksIcon, true, primaryReport.getAttacks(), comparisonReport.getAttacks(), showIcon);

				// The average duration is in milliseconds and is shown as whole hours plus the
				// remaining minutes; for example, 5,400,000 ms shows as 1 hour and 30 minutes.
				durationText.setText(getString(R.string.durationFormat, getHours(primaryReport.getAverageDuration()),
						getMinutes(primaryReport.getAverageDuration())));
				durationComparisonText.setText(getString(R.string.durationFormat, getHours(comparisonReport.getAverageDuration()),
						getMinutes(comparisonReport.getAverageDuration())));
				// The trend compares whole minutes, so two averages that differ by less than a
				// minute count as equal and the icon is hidden.
				updateTrendIcon(durationIcon, true, TimeUnit.MINUTES.convert(primaryReport.getAverageDuration(), TimeUnit.MILLISECONDS),
						TimeUnit.MINUTES.convert(comparisonReport.getAverageDuration(), TimeUnit.MILLISECONDS), showIcon);

				// %02d pads single digits, so 7 attack days shows as "07".
				attackDaysText.setText(String.format(Locale.getDefault(), "%02d", primaryReport.getAttackDays()));
				attackDaysComparisonText.setText(String.format(Locale.getDefault(), "%02d", comparisonReport.getAttackDays()));
				updateTrendIcon(attackDaysIcon, true, primaryReport.getAttackDays(), comparisonReport.getAttackDays(), showIcon);

				attackFreeDaysText.setText(String.format(Locale.getDefault(), "%02d", primaryReport.getAttackFreeDays()));
				attackFreeDaysComparisonText.setText(String.format(Locale.getDefault(), "%02d",
						comparisonReport.getAttackFreeDays()));
				// More attack-free days is the improvement here, so lessIsGood is false and a
				// higher primary value gets the increaseGood icon.
				updateTrendIcon(attackFreeDaysIcon, false, primaryReport.getAttackFreeDays(), comparisonReport.getAttackFreeDays(),
						showIcon);

				// Pain is shown with one decimal, so 3.46 shows as "3.5".
				painText.setText(String.format(Locale.getDefault(), "%.01f", primaryReport.getAveragePainIntensity()));
				painComparisonText.setText(String.format(Locale.getDefault(), "%.01f", comparisonReport.getAveragePainIntensity()));
				updateTrendIcon(painIcon, true, primaryReport.getAveragePainIntensity(), comparisonReport.getAveragePainIntensity(),
						showIcon);

				totalDaysText.setText(getResources().getQuantityString(R.plurals.primaryTotalDays, primaryDays, primaryDays));
				totalDaysComparisonText.setText(getResources().getQuantityString(R.plurals.comparisonTotalDays, comparisonDays,
						comparisonDays));

				// Applies when the comparison period has less data than the selected length; for
				// example, 45 covered days against a 90-day selection. The toast appears 500 ms
				// later, and the warning icon fades and scales in over 500 ms after a 4000 ms
				// offset.
				if (comparisonDays < selectedPeriod.period) {

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast(comparisonDays, comparisonDateCalendar);
						}
					}, 500);
					totalDaysIcon.setVisibility(View.VISIBLE);

					AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
					ScaleAnimation scale = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					AnimationSet animation = new AnimationSet(true);
					animation.addAnimation(alpha);
					animation.addAnimation(scale);

					animation.setDuration(500);
					animation.setStartTime(new Date().getTime());
					animation.setStartOffset(4000);
					// Keeps the icon at full opacity and full size once the animation ends,
					// instead of snapping back to the starting values.
					animation.setFillAfter(true);

					totalDaysIcon.setAnimation(animation);
					animation.start();
				} else {
					// Clearing the animation stops an earlier warning animation from replaying
					// once the comparison covers the full period again.
					totalDaysIcon.setVisibility(View.GONE);
					totalDaysIcon.setAnimation(null);
				}
			}

			@Override
			protected void onSuccess(Object result) {
				showReports((PeriodSummaryReport[]) result);
			}
		};
		task.setShowProgressDialog(true);
		task.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
	}

	/**
	 * Picks one of four drawables from the direction of change and whether a lower value is
	 * better; for example, 3 attacks against 5 with lessIsGood gives decreaseGood. Equal values,
	 * or showIcon false, hide the icon.
	 */
	private void updateTrendIcon(ImageView icon, boolean lessIsGood, double primaryValue, double comparisonValue, boolean showIcon) {
		if (showIcon) {
			icon.setVisibility(View.VISIBLE);
			if (primaryValue < comparisonValue) {
				if (lessIsGood) {
					icon.setImageResource(R.drawable.decreaseGood);
				} else {
					icon.setImageResource(R.drawable.decreaseBad);
				}
			} else if (primaryValue > comparisonValue) {
				if (lessIsGood) {
					icon.setImageResource(R.drawable.increaseBad);
				} else {
					icon.setImageResource(R.drawable.increaseGood);
				}
			} else {
				icon.setVisibility(View.GONE);
			}
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Produces "short description, date" from a MedicationIntake built around the medication and
	 * its unshifted first use date.
	 */
	private String describeMedication(Medication medication) {
		MedicationIntake intake = new MedicationIntake(medication);
		String description = intake.getShortDescription();
		Calendar firstUseCalendar = Calendar.getInstance();
		firstUseCalendar.setTime(medication.getFirstUseDate());
		String startDate = DateTimeUtils.formatDate(firstUseCalendar);

		return String.format(Locale.getDefault(), "%s, %s", description, startDate);
	}

	/**
	 * Needs attackTypeFilterItems, which exists only after the first fetch. Picking the current
	 * index again does nothing; any other index switches the filter and reloads.
	 */
	private void showAttackTypeFilterPicker() {
		String dialogTitle = getString(R.string.attackTypePickerTitle);
		String positiveLabel = getString(R.string.dialogPositiveButton);
		String actionLabel = getString(R.string.dialogNegativeButton);
		PickerListener listener = new PickerListener() {
			@Override
			public void onPositiveClick(int selectedIndex) {
				if (selectedAttackTypeIndex != selectedIndex) {
					selectedAttackTypeIndex = selectedIndex;
					attackTypeFilter = attackTypeFilterItems.get(selectedIndex).getAttackTypeFilter();
					loadComparison();
				}
			}

			@Override
			public void onNegativeClick(int selectedIndex) {
			}
		};

		DialogUtils.showAttackTypeFilterPickerDialog(this, dialogTitle, null, positiveLabel, actionLabel, true, attackTypeFilterItems,
				selectedAttackTypeIndex, listener, true);
	}

	/**
	 * Handles two paths. A freely chosen date clears the medication selection to -1, while
	 * choosing a medication takes its shifted start date. Either path reloads only when the value
	 * actually changes.
	 */
	private void showComparisonDatePicker() {
		DialogUtils.showAlertComparisonDate(this, comparisonDate, treatmentStartDateItems, selectedStartDateIndex,
				new TreatmentComparisonDateListener() {
					@Override
					public void onDateSelected(Date date) {
						if (!comparisonDate.equals(date)) {
							comparisonDate = date;
							selectedStartDateIndex = -1;
							loadComparison();
						}
					}

					@Override
					public void onMedicationSelected(int selectedIndex) {
						if (selectedIndex != selectedStartDateIndex) {
							selectedStartDateIndex = selectedIndex;

							TreatmentStartDateItem item = treatmentStartDateItems.get(selectedStartDateIndex);
							comparisonDate = item.getStartDate();
							loadComparison();
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Truncates toward zero, so 5,400,000 ms gives 1.
	 */
	private static long getHours(long duration) {
		return TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns only the minutes left after whole hours; 5,400,000 ms is 90 minutes, and 90 % 60
	 * gives 30.
	 */
	private static long getMinutes(long duration) {
		return TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS) % 60;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.backButton) {
			getOnBackPressedDispatcher().onBackPressed();
		} else if (viewId == R.id.periodSelector) {
			Analytics.sendEventToAnalytics(this, "treatment-comparison-screen-select-time");
			showPeriodPicker();
		} else if (viewId == R.id.medicationSelector) {
			Analytics.sendEventToAnalytics(this, "treatment-comparison-screen-select-medication");
			showComparisonDatePicker();
		} else if (viewId == R.id.attackTypeSelector) {
			Analytics.sendEventToAnalytics(this, "treatment-comparison-screen-select-attack-type");
			showAttackTypeFilterPicker();
		}
	}

	/**
	 * The options are added in enum order, so the list position the dialog returns matches the
	 * ComparisonPeriod.values() index, and defaultIndex preselects the current period.
	 */
	private void showPeriodPicker() {
		String title = getString(R.string.periodPickerTitle);
		String positiveButton = getString(R.string.dialogPositiveButton);
		String neutralButton = getString(R.string.dialogNegativeButton);
		List<String> options = new ArrayList<String>();
		options.add(getResources().getQuantityString(R.plurals.daysCount, ComparisonPeriod.DAYS_30.period, ComparisonPeriod.DAYS_30.period));
		options.add(getResources().getQuantityString(R.plurals.daysCount, ComparisonPeriod.DAYS_60.period, ComparisonPeriod.DAYS_60.period));
		options.add(getResources().getQuantityString(R.plurals.daysCount, ComparisonPeriod.DAYS_90.period, ComparisonPeriod.DAYS_90.period));
		int defaultIndex = Arrays.asList(ComparisonPeriod.values()).indexOf(selectedPeriod);
		PickerListener pickerListener = new PickerListener() {
			@Override
			public void onPositiveClick(int selectedIndex) {
				// Converts the picked position back into a period; the comparison reloads only
				// when the period differs from the current one.
				ComparisonPeriod newPeriod = ComparisonPeriod.values()[selectedIndex];
				if (newPeriod != selectedPeriod) {
					selectedPeriod = newPeriod;
					loadComparison();
				}
			}

			@Override
			public void onNegativeClick(int selectedIndex) {
			}
		};

		DialogUtils.showSpinnerPickerDialog(this, title, null, positiveButton, neutralButton, true, options, defaultIndex, pickerListener,
				true);
	}
}
