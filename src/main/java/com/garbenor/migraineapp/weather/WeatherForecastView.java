/*
 * Drives a seven-day pressure forecast card inside an existing layout: the constructor binds the
 * title, the call-to-action button and seven day slots, and subclasses supply the concrete day
 * views and per-day models through the two abstract factories. startLoading disables the button
 * and staggers loading animations on every slot until enableCta restores the button. bindForecast
 * fills the slots from the model, then styles the button and wires its click handler according to
 * the model's CTA type. Both click handlers log analytics with the current subscription status.
 * The update click then hands off to the model's listener, and the graphs click navigates to a
 * forecast screen.
 */
package com.garbenor.migraineapp.weather;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.android.common.AnalyticsEvents;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.pressure.ForecastCtaType;
import com.garbenor.migraineapp.tracking.HLAnalyticsTrackingType;
import com.garbenor.migraineapp.tracking.EventTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.AppUtils;
import com.garbenor.migraineapp.util.ActivityUtils;
import com.garbenor.migraineapp.view.activity.PressureBuddyActivity;
import com.garbenor.migraineapp.view.activity.WeatherForecastActivity;
import com.garbenor.service.inapppurchase.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public abstract class WeatherForecastView<S extends WeatherDayViewModel, T extends WeatherDayView<S>, U extends ForecastModel<S>> {
  private final Context context;
  private View rootView;
  private List<T> dayViews;
  private TextView titleView;
  private Button ctaButton;
  private FrameLayout ctaContainer;
  private PulsatorLayout pulsator;

  public WeatherForecastView(Context context, View rootView) {
    this.context = context;
    // bindViews runs inside the constructor, so createDayView is invoked before any subclass
    // fields are initialized; context must already be assigned because it is passed to every
    // created day view.
    bindViews(rootView);
  }

  private void openForecastScreen() {
    // The flag picks the destination: the discover weather screen, or else the pressure buddy
    // screen titled with the forecast title string. Each start carries its own tracking label.
    if (AppUtils.isDiscoverWeatherEnabled()) {
      ActivityUtils.startActivityWithTracking(context, "home-screen-click-discover", WeatherForecastActivity.createIntent(context));
    } else {
      ActivityUtils.startActivityWithTracking(
          context,
          "weather-card-tap-check-pressure-forecast",
          PressureBuddyActivity.createIntent(
              context,
              context.getString(R.string.weather_forecast_activity_title)));
    }
  }

  /**
   * The subscription status is read at click time. The same params go to both MainApplication and
   * Braze, and the listener is optional.
   */
  private void onUpdateCtaClick(ForecastModel model, View v) {
    HashMap<String, String> params = new HashMap<String, String>() {
      {
        put("subscription_status", PurchaseManager.getInstance().isPremium() ? "PREMIUM" : "NON_PREMIUM");
      }
    };
    MainApplication.logEvent(getClass().getSimpleName(),
        "seven-day-pressure-forecast-update-cta-click",
        context.getString(R.string.analytics_ui_action),
        context.getString(R.string.analytics_action_button_press),
        0L,
        params
        );
    EventTracker.track(AnalyticsEvents.SEVEN_DAY_PRESSURE_FORECAST_UPDATE_CTA_CLICK, params, HLAnalyticsTrackingType.BRAZE);

    // Analytics are logged even when no listener is set; the listener receives the model that
    // bindForecast captured when it attached this handler.
    if (model.getCtaListener() != null) {
      model.getCtaListener().onUpdateClicked(model);
    }
  }

  /**
   * Unlike the update CTA, this click is logged only through MainApplication before navigating.
   */
  private void onGraphsCtaClick(View v) {
    MainApplication.logEvent(getClass().getSimpleName(),
        "seven-day-pressure-forecast-graphs-cta-click",
        context.getString(R.string.analytics_ui_action),
        context.getString(R.string.analytics_action_button_press),
        0L,
        new HashMap<String, String>() {
          {
            put("subscription_status", PurchaseManager.getInstance().isPremium() ? "PREMIUM" : "NON_PREMIUM");
          }
        }
    );
    openForecastScreen();
  }

  public View getRootView() {
    return rootView;
  }
  /**
   * Each call replaces every view reference and builds a fresh list of seven day views. The CTA
   * container is hidden until bindForecast picks a type, and it must exist in the layout because
   * its visibility is set immediately.
   */
  public void bindViews(View rootView) {
    this.rootView = rootView;
    titleView = (TextView) rootView.findViewById(R.id.tv_title_forecast);
    ctaButton = (Button) this.rootView.findViewById(R.id.button_cta);
    ctaContainer = (FrameLayout) this.rootView.findViewById(R.id.layout_cta_button);
    ctaContainer.setVisibility(View.GONE);
    pulsator = (PulsatorLayout) rootView.findViewById(R.id.pulsator);

    // Slot order here is the index order used by bindForecast and createDayModel, so day1 is index
    // 0.
    dayViews = new ArrayList<>();
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day1)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day2)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day3)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day4)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day5)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day6)));
    dayViews.add(createDayView(context, this.rootView.findViewById(R.id.day7)));
  }
  public void bindForecast(U forecastModel, boolean animate) {
    // This check runs before the switch and depends on the button state left by startLoading or
    // enableCta: while loading keeps the button disabled, the call is skipped.
    if (forecastModel.getCtaType() == ForecastCtaType.CLICK_TO_UPDATE && ctaButton.isEnabled()) {
      pulsator.k();
    }
    ctaButton.setTypeface(AsapFont.BOLD.getTypeFace());
    titleView.setText(forecastModel.getTitle());
    titleView.setTypeface(AsapFont.BOLD.getTypeFace());

    // Any CTA type other than the two handled cases hides the container. The click listener is
    // replaced on every bind, so it always captures the latest model.
    switch (forecastModel.getCtaType()) {
    default:
      ctaContainer.setVisibility(View.GONE);
      break;
    case CLICK_TO_UPDATE:
      ctaButton.setBackground(context.getResources().getDrawable(R.drawable.insight_card_cta_background));
      ctaButton.setText(context.getResources().getString(R.string.text_pressure_forecast_cta_update));
      ctaContainer.setVisibility(View.VISIBLE);
      ctaButton.setOnClickListener((v) -> onUpdateCtaClick(forecastModel, v));
      break;
    case SHOW_GRAPH:
      ctaButton.setBackground(context.getResources().getDrawable(R.drawable.bg_radius_button_orange_border));
      ctaButton.setText(context.getResources().getString(R.string.text_pressure_forecast_cta_graphs));
      ctaContainer.setVisibility(View.VISIBLE);
      ctaButton.setOnClickListener((v) -> onGraphsCtaClick(v));
      break;
    }

    // Slots beyond the model's day count get no model, only a staggered entrance. With five days,
    // slots 5 and 6 get delays 2000 and 2400. Model days past the seventh are never shown.
    if (animate) {
      for (int index = 0; index < dayViews.size(); index++) {
        if (index < forecastModel.getDays().size()) {
          dayViews.get(index).bind(createDayModel(forecastModel, index), true);
        } else {
          dayViews.get(index).playEntrance(index * 400);
        }
      }
    }
    else {
      // Without animation, unfilled slots are shown empty and every slot's loading animation is
      // stopped, whether or not it received data.
      for (int index = 0; index < dayViews.size(); index++) {
        if (index < forecastModel.getDays().size()) {
          dayViews.get(index).bind(createDayModel(forecastModel, index), false);
        } else {
          dayViews.get(index).showEmpty();
        }
        dayViews.get(index).stopLoadingAnimation();
      }
    }
  }

  public void resetDayViews() {
    for (T v: dayViews) {
      v.stopLoadingAnimation();
    }
  }

  public void startLoading() {
    // The delay grows before each call, so the seven slots start at 400, 800, up to 2800 rather
    // than at 0. The button stays disabled and dimmed until enableCta.
    int delay = 0;
    for (T v : dayViews) {
      delay += 400;
      v.startLoadingAnimation(delay);
    }
    ctaButton.setEnabled(false);
    ctaButton.setAlpha(0.6f);
  }

  public void playDayEntrance() {
    // This uses the same 400 to 2800 staggering as startLoading, unlike the animated bind, which
    // starts index 0 at 0.
    int delay = 0;
    for (T v: dayViews) {
       delay += 400;
       v.playEntrance(delay);
    }
  }

  public void enableCta() {
    ctaButton.setEnabled(true);
    ctaButton.setAlpha(1.f);
  }

  /**
   * Called seven times from bindViews during construction; v is the slot view found by id.
   */
  protected abstract T createDayView(Context context, View v);
  /**
   * index is 0-based, and when called from bindForecast it is always below
   * forecastModel.getDays().size().
   */
  protected abstract S createDayModel(U forecastModel, int index);
}
