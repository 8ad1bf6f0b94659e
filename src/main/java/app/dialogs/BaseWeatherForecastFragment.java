/*
 * A base screen for weather forecasts that draws two line charts and two summary cards, with the
 * subclass supplying the data, the cards and the formatting. Lifecycle callbacks, two local
 * broadcast receivers and the scroll listener all end in refreshView, showLoading or refreshCards.
 * showLoading starts a seven-day variation load, and when it finishes refreshView rebuilds the
 * cards, charts and legend. The three x-axis formatters read the shared timestamps list, using
 * each x value as an index. The saved coordinate and subscription flag let the screen reload only
 * when one of them has changed since it last looked.
 */
package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import app.base.BaseFragment;
import broadcast.BroadcastManagers;
import di.DependencyInjection;
import app.resources.R;
import app.ui.binding.ChartScreenBinding2;
import app.weather.humidity.WeatherForecastHolder;
import app.weather.humidity.WeatherForecastViewModel;

import analytics.Analytics;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.garbenor.migraineapp.pressure.DayVariationHelper;
import com.garbenor.migraineapp.pressure.ForecastCtaType;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.UrlLauncher;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.RemoteConfig;
import com.garbenor.migraineapp.util.CityCountryHelper;
import com.garbenor.migraineapp.util.extensions.CharSequenceExtensionsKt;
import com.garbenor.migraineapp.view.widget.BaseWeatherChartMarkerView;
import com.garbenor.migraineapp.weather.WeatherDayViewModel;
import com.garbenor.service.geolocation.dao.LocationSource;
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import java8.util.stream.StreamSupport;

import services.common.Coordinate;
import services.common.MeasurementSystem;

public abstract class BaseWeatherForecastFragment<P extends WeatherDayViewModel, S extends WeatherForecastViewModel, T extends WeatherForecastHolder, U extends BaseWeatherChartMarkerView> extends BaseFragment implements View.OnClickListener {

  protected ChartScreenBinding2 binding;
  private WeatherForecastHolder topCardHelper;
  private WeatherForecastHolder bottomCardHelper;
  private BaseWeatherChartMarkerView twoDayMarker;
  protected BaseWeatherChartMarkerView sevenDayMarker;
  private boolean ctaShown;
  /**
   * Indexed by chart x value, so entry i is the time of the point drawn at x = i. This class only
   * reads it; subclasses are expected to fill it before plotting.
   */
  protected List<Long> timestamps = new ArrayList<>();

  private final ValueFormatter timeFormatter = new ValueFormatter() {

    @Override
    public String getFormattedValue(float value) {
      // An x value at or past the end of the list gets an empty label, so axis ticks beyond the
      // data show nothing. For example, with 48 timestamps, x = 48 gives "".
      if (value >= timestamps.size()) {
        return "";
      } else {
        // The float x value is truncated to an index, so 3.0 and 3.7 both read timestamps.get(3).
        Long date = timestamps.get((int) value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return DateTimeUtils.formatTime(calendar);
      }
    }
  };

  protected final ValueFormatter dayNameFormatter = new ValueFormatter() {

    @Override
    public String getFormattedValue(float value) {
      if (value >= timestamps.size()) {
        return "";
      } else {
        Long date = timestamps.get((int) value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // "EEE" gives the short day-of-week name, so each label on the seven-day chart is a day
        // rather than a time.
        return DateFormat.format("EEE", calendar).toString();
      }
    }
  };

  private final ValueFormatter labelFormatter = new ValueFormatter() {

    @Override
    public String getFormattedValue(float value) {
      if (timestamps.size() <= (int) value) {
        return "";
      } else {
        Long date = timestamps.get((int) value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        String dayOfWeek = DateFormat.format("EEE", calendar).toString();
        String formattedTime = DateTimeUtils.formatTime(calendar);
        // The marker label joins the short day name and the formatted time with a single space.
        return String.format("%s %s", dayOfWeek, formattedTime);
      }
    }
  };

  private final ValueFormatter measurementFormatter = new ValueFormatter() {

    @Override
    public String getFormattedValue(float value) {
      // Reads measurementSystem each time it is called, so labels follow the unit that was last
      // loaded from settings.
      return formatMeasurement(value, measurementSystem);
    }
  };

  protected MeasurementSystem measurementSystem;
  private final LocationSource locationRepository = DependencyInjection.get(LocationSource.class);
  private final BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Acts only when the handler's state differs from the cached flag. Flipping the flag keeps
      // it in step, so a repeated broadcast with no real change does nothing.
      if (SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed() != isSubscribed) {
        isSubscribed = !isSubscribed;
        showLoading();
        updateSubscriptionViews();
      }
    }
  };

  private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshView();
    }
  };
  /**
   * Field initializers run in textual order, so locationRepository above is already set when this
   * line runs. onResume compares against this value to detect a move.
   */
  private Coordinate lastCoordinate = locationRepository.getLastLocation2();
  private boolean isSubscribed = SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed();

  protected abstract WeatherForecastHolder createCardHelper(Context context, View containerView);

  protected abstract BaseWeatherChartMarkerView createChartMarker(Context context, ValueFormatter labelFormatter, ValueFormatter measurementFormatter);

  protected abstract String getChartIdSuffix();

  protected abstract String formatMeasurement(float value, MeasurementSystem system);

  protected abstract List<P> getWeatherDays();

  protected abstract void onWeatherDaysLoaded(@NonNull List<P> weatherDays);

  @Override
  public void onReset() {
    refreshCards();
  }

  protected abstract String getLinkTrackingName();

  protected abstract int getHeaderImageResId();

  protected abstract String getLearnMoreUrl();

  protected abstract WeatherForecastViewModel createPrimaryCard(String caption, ForecastCtaType type);

  protected abstract WeatherForecastViewModel createSecondaryCard(String caption, ForecastCtaType type);

  @Override
  protected void onBecameVisible() {
    super.onBecameVisible();
    refreshCards();
  }

  @Override
  protected void onBecameHidden() {
    super.onBecameHidden();
    // When the fragment is still reported as shown to the user, the cards keep their day state.
    if (isShownToUser()) {
      return;
    }
    topCardHelper.resetDays();
    bottomCardHelper.resetDays();
  }

  @Override
  public void onClick(View v) {
    // Only the action button is handled; clicks from any other view are ignored.
    final int actionButtonId = R.id.chart_action_button;
    if (v.getId() == actionButtonId) {
      final Context context = getContext();

      // getContext is null once the fragment is detached, and in that case the click does nothing.
      if (context != null) {
        UrlLauncher.openUrl(context, Uri.parse(getLearnMoreUrl()), "", getLinkTrackingName(),
            false);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = ChartScreenBinding2.inflate(inflater, container, false);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removes the listener so the scroll view no longer calls onScrolled after this view is gone.
    binding.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registrations in onResume, so the receivers are active only while the
    // fragment is resumed.
    BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(getContext(), subscriptionReceiver);
    BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(getContext(), reloadReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Enum valueOf throws IllegalArgumentException if the stored name matches no MeasurementSystem
    // constant.
    measurementSystem = MeasurementSystem.valueOf(SettingsRepositoryFactory.Companion.getInstance().getString("UNIT_OF_MEASUREMENT", MeasurementSystem.METRIC.toString()));
    Coordinate coordinate = locationRepository.getLastLocation2();

    // A changed location is checked first, and only one branch runs. A new coordinate triggers a
    // full reload. Otherwise a changed subscription triggers a reload. If neither changed, only
    // the cards are rebound.
    if (coordinate != null && !coordinate.equals(lastCoordinate)) {
      showLoading();
      lastCoordinate = coordinate;
    } else if (SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed() != isSubscribed) {
      isSubscribed = !isSubscribed;
      showLoading();
    } else {
      refreshCards();
    }

    BroadcastManagers.getLocalBroadcastManager()
        .registerReceiver(getContext(), subscriptionReceiver, new IntentFilter("com.garbenor.migraineapp.subscription_status_changed"),
            Context.RECEIVER_NOT_EXPORTED);

    BroadcastManagers.getLocalBroadcastManager()
        .registerReceiver(getContext(), reloadReceiver, new IntentFilter("com.garbenor.migraineapp.reload_weather_forecast_view_intent_filter"),
            Context.RECEIVER_NOT_EXPORTED);

    // Runs after every branch, so the section visibility matches isSubscribed as it stands after
    // the checks above.
    updateSubscriptionViews();
  }

  /**
   * Like createDataSet, but takes a list of colors instead of the single line color, for
   * subclasses that color the line piece by piece.
   */
  protected LineDataSet createColoredDataSet(List<Integer> colors) {
    LineDataSet dataSet = new LineDataSet(null, "");
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    dataSet.setColors(colors);
    dataSet.setHighLightColor(getResources().getColor(R.color.chart_highlight));
    dataSet.setLineWidth(3f);
    dataSet.setDrawValues(false);
    dataSet.setDrawCircles(false);
    dataSet.setDrawHorizontalHighlightIndicator(false);
    return dataSet;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    binding.actionButton.setOnClickListener(this);

    measurementSystem = MeasurementSystem.valueOf(SettingsRepositoryFactory.Companion.getInstance().getString("UNIT_OF_MEASUREMENT",
        MeasurementSystem.METRIC.toString()));

    // Each chart gets its own marker instance. Both are created before setupChart, which attaches
    // them.
    twoDayMarker = createChartMarker(getActivity(), labelFormatter, measurementFormatter);
    sevenDayMarker = createChartMarker(getActivity(), labelFormatter, measurementFormatter);

    // A label count of 0 leaves the library's default label spacing. The seven-day chart asks for
    // exactly 8 labels.
    setupChart(binding.firstChart, timeFormatter, twoDayMarker, 0,
        "two-day-chart-clicked-" + getChartIdSuffix());
    setupChart(binding.secondChart, dayNameFormatter, sevenDayMarker, 8,
        "seven-day-chart-clicked-" + getChartIdSuffix());

    // The card helpers must exist before refreshView below, because refreshCards binds them.
    topCardHelper = createCardHelper(getContext(), binding.firstSection.getRoot());
    bottomCardHelper = createCardHelper(getContext(), binding.secondSection.getRoot());

    final String supportEmailId = getString(R.string.weather_attribution_source);
    final String mailTo = getString(R.string.weather_attribution, supportEmailId);

    TextView emailSupportButton = view.findViewById(R.id.email_support_button);
    emailSupportButton.setText(CharSequenceExtensionsKt.formatAsAppleWeather(Html.fromHtml(mailTo), requireContext(),
        "\uF8FF", requireContext().getColor(R.color.apple_weather_logo)));

    // The legend text is set here, but whether the legend is visible is decided later by
    // updatePartialAvailability.
    binding.legendSection.legendText.setText(getString(R.string.partial_availability_legend));
    refreshView();
    // Attached after the first refresh, so onScrolled compares against the ctaShown value that
    // refreshCards just set.
    setScrollListener();
  }

  private void setupChart(LineChart chart, ValueFormatter xAxisFormatter,
      BaseWeatherChartMarkerView markerView, int xLabelCount, String eventName) {
    chart.setDescription(null);
    chart.setDrawGridBackground(false);
    // Scaling is turned off, so the chart's scale callbacks below never do anything. Taps and
    // flings are still reported.
    chart.setScaleEnabled(false);

    LineDataSet dataSet = createDataSet();
    LineData lineData = new LineData(dataSet);
    chart.setData(lineData);
    Legend legend = chart.getLegend();
    legend.setEnabled(false);
    configureAxes(chart, xAxisFormatter, xLabelCount);

    chart.setMarker(markerView);

    chart.setOnChartGestureListener(new OnChartGestureListener() {
      @Override
      public void onChartGestureStart(
          MotionEvent me,
          ChartTouchListener.ChartGesture lastPerformedGesture) {
        // empty
      }

      @Override
      public void onChartGestureEnd(
          MotionEvent me,
          ChartTouchListener.ChartGesture lastPerformedGesture) {
        // empty
      }

      @Override
      public void onChartLongPressed(MotionEvent me) {
        // empty
      }

      @Override
      public void onChartDoubleTapped(MotionEvent me) {
        // empty
      }

      // Both a single tap and a fling send the same event name that was passed in for this chart.
      @Override
      public void onChartSingleTapped(MotionEvent me) {
        sendAnalyticsEvent(eventName);
      }

      @Override
      public void onChartFling(
          MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        sendAnalyticsEvent(eventName);
      }

      @Override
      public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // empty
      }

      @Override
      public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // empty
      }
    });
  }

  private LineDataSet createDataSet() {
    LineDataSet dataSet = new LineDataSet(null, "");
    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    dataSet.setColor(getResources().getColor(R.color.chart_line));
    dataSet.setHighLightColor(getResources().getColor(R.color.chart_highlight));
    dataSet.setLineWidth(3f);
    dataSet.setDrawValues(false);
    dataSet.setDrawCircles(false);
    dataSet.setDrawHorizontalHighlightIndicator(false);
    return dataSet;
  }

  private void setLocationText(String location) {
    // A null lookup result shows the unknown-location string instead.
    if (location == null) {
      location = getString(R.string.unknown_location);
    }

    binding.captionText.setText(location);
    binding.valueText.setText(location);
  }

  private void loadLocationName() {
    // Called on the executor thread from loadLocationInBackground. Only the view update is posted
    // back to the UI thread.
    String location = CityCountryHelper.getCityCountryString(lastCoordinate);
    requireActivity().runOnUiThread(
        () -> setLocationText(location)
    );
  }

  /**
   * The list of variations is not used; its arrival only triggers a full refreshView.
   */
  private void onVariationLoaded(List variations) {
    refreshView();
  }

  private void loadSevenDayVariation() {
    // Uses the repository's current location, not lastCoordinate, so the load always reflects the
    // newest fix.
    DayVariationHelper.sevenDayVariation(getContext(), locationRepository.getLastLocation2(),
        this::onVariationLoaded, null);
  }

  private void onScrolled(
      NestedScrollView view, int scrollX, int scrollY, int oldScrollX,
      int oldScrollY) {
    // Binds the bottom card at most once per refresh. refreshCards resets ctaShown, and the first
    // scroll that brings the card into view binds it and sets the flag.
    if (!ctaShown) {
      if (UiUtils.isViewVisible(bottomCardHelper.getView(), binding.scrollView)) {
        WeatherForecastViewModel model = createPrimaryCard(getString(R.string.forecast_bottom_card_caption),
            ForecastCtaType.NONE);
        bottomCardHelper.bind(model, true);
        ctaShown = true;
      }
    }
  }

  private void refreshCards() {
    topCardHelper.enableButton();
    bottomCardHelper.enableButton();

    topCardHelper.resetDays();
    bottomCardHelper.resetDays();

    topCardHelper.bind(createSecondaryCard(getString(R.string.forecast_top_card_caption), ForecastCtaType.NONE), true);
    // The bottom card is bound with its current on-screen visibility. ctaShown records whether
    // that bind already counted as shown, so onScrolled binds it again only when ctaShown is
    // false.
    boolean isVisible = UiUtils.isViewVisible(bottomCardHelper.getView(), binding.scrollView);
    bottomCardHelper.bind(createPrimaryCard(getString(R.string.forecast_bottom_card_caption), ForecastCtaType.NONE), isVisible);
    ctaShown = isVisible;
  }

  private void refreshCharts() {
    List<P> weatherDays = getWeatherDays();
    // With days available, the footer and charts are shown and the subclass plots them. A null or
    // empty list shows bottomLayout and hides the footer.
    if (weatherDays != null && !weatherDays.isEmpty()) {
      binding.bottomLayout.setVisibility(View.GONE);
      binding.footerLayout.setVisibility(View.VISIBLE);

      // Re-applies the first chart's axis setup before the subclass plots. A label count of 0
      // leaves the label count unchanged.
      configureAxes(binding.firstChart, timeFormatter, 0);

      twoDayMarker.initViews();

      onWeatherDaysLoaded(weatherDays);
    } else {
      binding.bottomLayout.setVisibility(View.VISIBLE);
      binding.footerLayout.setVisibility(View.GONE);
    }
  }

  private void loadLocationInBackground() {
    // The executor is shut down after the submit, so its thread ends once the submitted lookup
    // finishes. The caller does not wait for it.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.submit(this::loadLocationName);
    executor.shutdown();
  }

  private void showLoading() {
    binding.footerLayout.setVisibility(View.GONE);
    binding.loadingBar.setVisibility(View.VISIBLE);

    // A zero delay still defers the load to a later turn of the current thread's looper, so the
    // loading state set above is applied first.
    new Handler().postDelayed(this::loadSevenDayVariation, 0);
  }

  private void refreshView() {
    // Re-reads the unit before anything is drawn, so the cards, charts and formatters all use the
    // current setting.
    measurementSystem = MeasurementSystem.valueOf(SettingsRepositoryFactory.Companion.getInstance().getString("UNIT_OF_MEASUREMENT",
        MeasurementSystem.METRIC.toString()));
    binding.footerLayout.setVisibility(View.VISIBLE);
    binding.loadingBar.setVisibility(View.GONE);
    // The location name arrives asynchronously, so the caption may update after the cards and
    // charts have been drawn.
    loadLocationInBackground();

    refreshCards();
    refreshCharts();
    updatePartialAvailability();
  }

  private void updatePartialAvailability() {
    List<P> weatherDays = getWeatherDays();
    // A null list hides the legend. Subscribers see it if any day is partially available. Other
    // users see it only if a partially available day has no crown, so crown-marked days do not
    // count.
    boolean canShowLegend = weatherDays != null && (SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed() ?
        StreamSupport.stream(weatherDays).anyMatch(P::isPartiallyAvailable) :
        StreamSupport.stream(weatherDays)
            .anyMatch(day -> !day.isShowCrown() && day.isPartiallyAvailable()));

    if (canShowLegend) {
      binding.legendSection.getRoot().setVisibility(View.VISIBLE);
    } else {
      binding.legendSection.getRoot().setVisibility(View.GONE);
    }
  }

  protected void configureAxes(LineChart chart, ValueFormatter xAxisFormatter, int xLabelCount) {
    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTextColor(getResources().getColor(R.color.chart_axis_text));
    xAxis.setDrawGridLines(false);
    xAxis.setAxisLineColor(getResources().getColor(R.color.chart_axis_line));
    xAxis.setAxisLineWidth(3f);
    xAxis.setValueFormatter(xAxisFormatter);
    xAxis.setGranularity(1.0f);

    // setLabelCount with true forces exactly that many labels. A count of zero or less skips the
    // call.
    if (xLabelCount > 0) {
      xAxis.setLabelCount(xLabelCount, true);
    }

    YAxis yAxisLeft = chart.getAxisLeft();
    yAxisLeft.setTextColor(getResources().getColor(R.color.chart_axis_text));
    yAxisLeft.setGridColor(getResources().getColor(R.color.chart_grid));
    yAxisLeft.setGridLineWidth(1f);
    yAxisLeft.setDrawAxisLine(false);
    // The y axis uses measurementFormatter, so its labels follow the current measurement system.
    yAxisLeft.setValueFormatter(measurementFormatter);
    chart.getAxisRight().setEnabled(false);
  }

  private void setScrollListener() {
    binding.scrollView.setOnScrollChangeListener(
        (NestedScrollView.OnScrollChangeListener) this::onScrolled);
  }

  private void sendAnalyticsEvent(String eventName) {
    FragmentActivity activity = getActivity();
    // getActivity is null when the fragment is detached, and in that case the event is dropped.
    if (activity != null) {
      Analytics.sendEventToAnalytics(activity, eventName);
    }
  }

  private void updateSubscriptionViews() {
    binding.overlayIcon.setImageResource(getHeaderImageResId());

    // There are three states. Subscribers see the second section and chart. If subscriptions are
    // supported, the second section shows with the overlay in place of the chart. Otherwise the
    // second section, chart container and overlay are all hidden.
    if (isSubscribed) {
      binding.secondSection.getRoot().setVisibility(View.VISIBLE);
      binding.chartContainer.setVisibility(View.VISIBLE);
      binding.secondChart.setVisibility(View.VISIBLE);
      binding.overlayFrame.setVisibility(View.GONE);
    } else if (RemoteConfig.supportSubscription()) {
      binding.secondSection.getRoot().setVisibility(View.VISIBLE);
      binding.chartContainer.setVisibility(View.VISIBLE);
      binding.secondChart.setVisibility(View.GONE);
      binding.overlayFrame.setVisibility(View.VISIBLE);
    } else {
      binding.secondSection.getRoot().setVisibility(View.GONE);
      binding.chartContainer.setVisibility(View.GONE);
      binding.secondChart.setVisibility(View.GONE);
      binding.overlayFrame.setVisibility(View.GONE);
    }
  }
}
