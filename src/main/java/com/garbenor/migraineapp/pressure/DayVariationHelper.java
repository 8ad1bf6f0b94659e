/*
 * Turns an hourly weather forecast into per-day pressure and humidity view models, caches them
 * under per-user keys, and rebuilds seven-slot lists from that cache when a fresh forecast cannot
 * be used. sevenDayVariation fetches the forecast in a ProgressDialogTask, splits it into a
 * pressure map and a humidity map, and rates each through the matching day-variation method. It
 * then stores both lists in ForecastCaches and hands the pressure list to the callback. On error,
 * the existing... methods read the cached list back, match entries to days by start time and fill
 * gaps with unavailable or invisible placeholders.
 */
package com.garbenor.migraineapp.pressure;

import android.content.Context;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.ErrorHandler;
import com.garbenor.migraineapp.util.RemoteConfig;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.weather.HumidityDayViewModel;
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import forecast.ForecastListener;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import services.common.Coordinate;
import services.common.MeasurementSystem;
import services.common.Pressure;
import services.common.Weather;
import services.migraine.pressure.PressureVariationType;

import utils.DateUtils2;

/**
 * Declared abstract and holding only static members, so it is used as a set of functions rather
 * than as an object.
 */
public abstract class DayVariationHelper {

    /**
     * Package-level entry point used by sevenDayVariation; a null map yields an empty list.
     */
    static List<HumidityDayViewModel> humidityDayVariations(
            Map<Long, Double> dailyMapHumidity, int numberOfDays) {
        return dayVariationsFromHourlyHumidityData(dailyMapHumidity, numberOfDays);
    }

    /**
     * Key under which sevenDayVariation stores the humidity list; the same key is read back by
     * existingDayHumidityVariation.
     */
    static String humidityVariationKey() {
        return getHumidityVariationKey();
    }

    /**
     * Builds one entry per day starting today, or none when the map is null. A day gets a full
     * view model when at least one non-null humidity reading falls in its window, otherwise a
     * partial-data placeholder.
     */
    private static List<HumidityDayViewModel> dayVariationsFromHourlyHumidityData(
            Map<Long, Double> dailyMapHumidity,
            int numberOfDays) {
        Calendar dayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());
        Calendar dayEnd = (Calendar) dayStart.clone();
        // Each window runs 25 hours from the day's start, so it also covers the next day's first
        // hour and neighbouring windows share that hour's readings.
        dayEnd.add(Calendar.HOUR, 25);

        List<HumidityDayViewModel> dayVariations = new ArrayList<>();

        if (dailyMapHumidity != null) {
            // Sorting the keys makes each day's block chronological, and the LinkedHashMap below
            // keeps that order for the view model.
            List<Long> sortedTimes = StreamSupport.stream(dailyMapHumidity.keySet())
                    .sorted()
                    .collect(Collectors.toList());

            for (int i = 0; i < numberOfDays; i++) {
                // The filter lambda needs effectively final copies because dayStart and dayEnd are
                // reassigned at the end of each pass.
                Calendar finalDayStart = dayStart;
                Calendar finalDayEnd = dayEnd;

                List<Long> block = StreamSupport.stream(sortedTimes)
                        .filter(time -> time >= finalDayStart.getTimeInMillis() && time < finalDayEnd.getTimeInMillis())
                        .collect(Collectors.toList());

                ArrayList<Double> values = new ArrayList<>();
                Map<Long, Double> dayPressures = new LinkedHashMap<>();

                for (Long timestamp : block) {
                    Double d = dailyMapHumidity.get(timestamp);
                    if (d != null) {
                        values.add(d);
                        dayPressures.put(timestamp, d);
                    }
                }

                if (!values.isEmpty()) {
                    // Starting below any possible value makes the first reading become the
                    // maximum.
                    double max = -Double.MAX_VALUE;

                    for (Double d : values) {
                        if (max < d) {
                            max = d;
                        }
                    }

                    PressureVariationType type;
                    // Rated by the day's peak, not its spread: a peak of 0.75 is moderate, and a
                    // peak of exactly 0.8 is strong.
                    if (max < 0.6) {
                        type = PressureVariationType.PRESSURE_VARIATION_LOW;
                    } else if (max < 0.8) {
                        type = PressureVariationType.PRESSURE_VARIATION_MODERATE;
                    } else {
                        type = PressureVariationType.PRESSURE_VARIATION_STRONG;
                    }

                    dayVariations.add(new HumidityDayViewModel(
                            dayStart,
                            true,
                            true,
                            i >= 2,
                            type,
                            dayPressures
                    ));
                } else {
                    dayVariations.add(HumidityDayViewModel.partialData(dayStart, i >= 2));
                }

                // Cloning before advancing keeps the Calendar already handed to this day's view
                // model unchanged.
                dayStart = (Calendar) dayStart.clone();
                dayStart.add(Calendar.DAY_OF_MONTH, 1);

                dayEnd = (Calendar) dayStart.clone();
                dayEnd.add(Calendar.HOUR, 25);
            }
        }

        for (int i = 0; i < dayVariations.size(); i++) {
            HumidityDayViewModel pdvm = dayVariations.get(i);
            pdvm.setShowCrown(i >= 2);
        }

        return dayVariations;
    }


    /**
     * Same day windows as the humidity method, but a day is rated only with more than 12 readings,
     * and the rating uses the spread between the lowest and highest metric value rather than the
     * peak.
     */
    public static List<PressureDayViewModel> dayVariationsFromHourlyPressureData(
            Map<Long, Pressure> dailyMapPressure,
            int numberOfDays) {
        Calendar dayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.HOUR, 25);

        List<PressureDayViewModel> dayVariations = new ArrayList<>();

        if (dailyMapPressure != null) {
            List<Long> sorted = StreamSupport.stream(dailyMapPressure.keySet())
                    .sorted()
                    .collect(Collectors.toList());

            for (int i = 0; i < numberOfDays; i++) {
                Calendar finalDayStart = dayStart;
                Calendar finalDayEnd = dayEnd;

                List<Long> block = StreamSupport.stream(sorted)
                        .filter(time -> time >= finalDayStart.getTimeInMillis() && time < finalDayEnd.getTimeInMillis())
                        .collect(Collectors.toList());

                ArrayList<Pressure> values = new ArrayList<>();
                Map<Long, Pressure> dayPressures = new LinkedHashMap<>();

                for (Long timestamp : block) {
                    Pressure p = dailyMapPressure.get(timestamp);
                    if (p != null) {
                        // Comparison values are converted to metric so mixed units compare
                        // correctly, while dayPressures keeps each reading as received.
                        values.add(p.convertTo(MeasurementSystem.METRIC));
                        dayPressures.put(timestamp, p);
                    }
                }

                // Twelve or fewer readings in a window give a partial-data placeholder instead of
                // a rating.
                if (values.size() > 12) {
                    double min = Double.MAX_VALUE;
                    double max = -Double.MAX_VALUE;
                    for (Pressure p : values) {
                        double v = p.convertTo(MeasurementSystem.METRIC).getValue();
                        if (min > v) {
                            min = v;
                        }

                        if (max < v) {
                            max = v;
                        }
                    }

                    // For example, readings from 1009.5 to 1015 give a spread of 5.5, which is
                    // moderate; a spread of exactly 4 is still low.
                    double d = max - min;

                    PressureVariationType type;
                    if (d <= 4) {
                        type = PressureVariationType.PRESSURE_VARIATION_LOW;
                    } else if (d <= 6) {
                        type = PressureVariationType.PRESSURE_VARIATION_MODERATE;
                    } else {
                        type = PressureVariationType.PRESSURE_VARIATION_STRONG;
                    }

                    dayVariations.add(new PressureDayViewModel(
                            dayStart,
                            true,
                            true,
                            i >= 2,
                            type,
                            dayPressures
                    ));
                } else {
                    dayVariations.add(PressureDayViewModel.partialData(dayStart, i >= 2));
                }

                dayStart = (Calendar) dayStart.clone();
                dayStart.add(Calendar.DAY_OF_MONTH, 1);

                dayEnd = (Calendar) dayStart.clone();
                dayEnd.add(Calendar.HOUR, 25);
            }
        }

        for (int i = 0; i < dayVariations.size(); i++) {
            PressureDayViewModel pdvm = dayVariations.get(i);
            pdvm.setShowCrown(i >= 2);
        }

        return dayVariations;
    }

    static String pressureVariationKey() {
        return getPressureVariationKey();
    }

    /**
     * Placeholder list used when no cached pressure data exists or reading it failed, with the
     * crown flag set from the third entry on.
     */
    private static List<PressureDayViewModel> emptyDayPressureVariation(int numberOfDays) {
        List<PressureDayViewModel> result = emptyPressureDaysList(numberOfDays);
        for (int i = 0; i < result.size(); i++) {
            PressureDayViewModel pdvm = result.get(i);
            pdvm.setShowCrown(i >= 2);
        }
        return result;
    }

    /**
     * Always returns seven entries whatever numberOfDays is: the first numberOfDays are
     * unavailable placeholders and the rest are invisible.
     */
    private static List<HumidityDayViewModel> emptyHumidityDaysList(int numberOfDays) {
        List<HumidityDayViewModel> forecasts = new ArrayList<>();

        Calendar forecastDayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());

        for (int i = 0; i < 7; i++) {
            forecasts.add(
                    i < numberOfDays ?
                            HumidityDayViewModel.unavailableData((Calendar) forecastDayStart.clone(), i >= 2) :
                            HumidityDayViewModel.invisibleData((Calendar) forecastDayStart.clone())
            );

            // Advancing the shared Calendar is safe only because each entry above received its own
            // clone.
            forecastDayStart.add(Calendar.DAY_OF_MONTH, 1);
        }

        return forecasts;
    }


    /**
     * Pressure counterpart of emptyHumidityDaysList with the same seven-entry layout.
     */
    private static List<PressureDayViewModel> emptyPressureDaysList(int numberOfDays) {
        List<PressureDayViewModel> _7Days = new ArrayList<>();

        Calendar forecastDayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());

        for (int i = 0; i < 7; i++) {
            _7Days.add(
                    i < numberOfDays ?
                            PressureDayViewModel.unavailableData((Calendar) forecastDayStart.clone(), i >= 2) :
                            PressureDayViewModel.invisibleData((Calendar) forecastDayStart.clone())
            );

            forecastDayStart.add(Calendar.DAY_OF_MONTH, 1);
        }

        return _7Days;
    }


    /**
     * Rebuilds seven humidity slots from the cached list for the current day. Slots past
     * numberOfDays are invisible, and slots with no matching cached day become unavailable
     * placeholders.
     */
    private static List<HumidityDayViewModel> existingDayHumidityVariation(int numberOfDays) {
        List<HumidityDayViewModel> _7Days;

        try {
            List<HumidityDayViewModel> cache =
                    (List<HumidityDayViewModel>) ForecastCaches.getHumidityCache().get(getHumidityVariationKey());
            if (cache != null) {
                Calendar forecastDayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());
                _7Days = new ArrayList<>();

                // Read once, so every slot in this pass uses the same subscription state.
                boolean showSubscriptionArrowIfUnavailable =
                        !SubscriptionHandlerProvider.getSubscriptionHandler().hasActiveSubscription();

                for (int i = 0; i < 7; i++) {
                    HumidityDayViewModel dayViewModel;

                    if (i < numberOfDays) {
                        // Without an active subscription, slots from index 2 onward are
                        // placeholders with the flag set, and the cache is not consulted for them.
                        if (i >= 2 && showSubscriptionArrowIfUnavailable) {
                            dayViewModel = HumidityDayViewModel.unavailableData(
                                    (Calendar) forecastDayStart.clone(),
                                    true
                            );
                        } else {
                            dayViewModel = null;

                            // Matching is by exact day-start time, so a list cached yesterday
                            // still fills today's slot from its own second entry, while its first
                            // entry is never matched.
                            for (HumidityDayViewModel day : cache) {
                                if (day.getDay() != null &&
                                        day.getDay().getTimeInMillis() == forecastDayStart.getTimeInMillis()) {
                                    dayViewModel = day;
                                    break;
                                }
                            }

                            if (dayViewModel == null) {
                                dayViewModel = HumidityDayViewModel.unavailableData(
                                        (Calendar) forecastDayStart.clone(),
                                        i >= 2
                                );
                            }
                        }
                    } else {
                        dayViewModel = HumidityDayViewModel.invisibleData((Calendar) forecastDayStart.clone());
                    }

                    _7Days.add(dayViewModel);
                    forecastDayStart.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                _7Days = emptyHumidityDaysList(numberOfDays);
            }
        } catch (Exception e) {
            MainApplication.reportException(DayVariationHelper.class.getSimpleName(), e);
            _7Days = emptyHumidityDaysList(numberOfDays);
        }

        for (int i = 0; i < _7Days.size(); i++) {
            HumidityDayViewModel pdvm = _7Days.get(i);
            pdvm.setShowCrown(i >= 2);
        }

        return _7Days;
    }

    /**
     * Same slot-building as existingDayHumidityVariation. Here the cache lookup runs before the
     * try block, so an exception from the lookup itself is not caught by this method.
     */
    private static List<PressureDayViewModel> existingDayPressureVariation(int numberOfDays) {
        Object cache =
                ForecastCaches.getPressureCache().get(getPressureVariationKey());

        List<PressureDayViewModel> _7Days;

        try {
            if (cache != null) {
                Calendar forecastDayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());
                _7Days = new ArrayList<>();

                boolean showSubscriptionArrowIfUnavailable =
                        !SubscriptionHandlerProvider.getSubscriptionHandler().hasActiveSubscription();

                for (int i = 0; i < 7; i++) {
                    PressureDayViewModel dayViewModel;

                    if (i < numberOfDays) {
                        if (i >= 2 && showSubscriptionArrowIfUnavailable) {
                            dayViewModel = PressureDayViewModel.unavailableData(
                                    (Calendar) forecastDayStart.clone(),
                                    true
                            );
                        } else {
                            dayViewModel = null;

                            // The raw cached object is cast to the list type here, inside the try
                            // block.
                            for (PressureDayViewModel day : (List<PressureDayViewModel>) cache) {
                                if (day.getDay() != null &&
                                        day.getDay().getTimeInMillis() == forecastDayStart.getTimeInMillis()) {
                                    dayViewModel = day;
                                    break;
                                }
                            }

                            if (dayViewModel == null) {
                                dayViewModel = PressureDayViewModel.unavailableData(
                                        (Calendar) forecastDayStart.clone(),
                                        i >= 2
                                );
                            }
                        }
                    } else {
                        dayViewModel = PressureDayViewModel.invisibleData((Calendar) forecastDayStart.clone());
                    }

                    _7Days.add(dayViewModel);
                    forecastDayStart.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                _7Days = emptyDayPressureVariation(numberOfDays);
            }
        } catch (Exception e) {
            MainApplication.reportException(DayVariationHelper.class.getSimpleName(), e);
            _7Days = emptyDayPressureVariation(numberOfDays);
        }

        for (int i = 0; i < _7Days.size(); i++) {
            PressureDayViewModel pdvm = _7Days.get(i);
            pdvm.setShowCrown(i >= 2);
        }

        return _7Days;
    }

    /**
     * Seven-slot humidity list from the cache, with up to seven visible days.
     */
    public static List<HumidityDayViewModel> existingSevenDayHumidityVariation() {
        return existingDayHumidityVariation(7);
    }

    /**
     * Seven-slot pressure list with up to seven visible days; used by the error path of
     * sevenDayVariation.
     */
    public static List<PressureDayViewModel> existingSevenDayPressureVariation() {
        return existingDayPressureVariation(7);
    }

    /**
     * Seven-slot humidity list in which only the first two days are visible.
     */
    public static List<HumidityDayViewModel> existingTwoDayHumidityVariation() {
        return existingDayHumidityVariation(2);
    }

    /**
     * Seven-slot pressure list in which only the first two days are visible; used by the error
     * path when seven-day forecasts are off.
     */
    public static List<PressureDayViewModel> existingTwoDayPressureVariation() {
        return existingDayPressureVariation(2);
    }

    /**
     * Prefixing the user id keeps each user's cached list under its own key.
     */
    private static String getHumidityVariationKey() {
        return MigraineServiceFactory.getMigraineService().getUserId() + "seven-day-humidity-variation";
    }

    private static String getPressureVariationKey() {
        return MigraineServiceFactory.getMigraineService().getUserId() + "seven-day-pressure-variation";
    }

    /**
     * Fetches the forecast, rates it, caches it and reports the pressure list through the
     * callback. It returns at once, without calling the callback, when context is null.
     */
    public static void sevenDayVariation(
            final Context context,
            final Coordinate coordinate,
            final PressureBase callback,
            final ForecastListener forecastListener) {
        if (context == null) {
            return;
        }

        // Seven days only when the subscription is active and remote config allows seven-day
        // forecasts; for example, a subscriber with the flag off gets 2.
        final int numberOfDays = SubscriptionHandlerProvider.getSubscriptionHandler().hasActiveSubscription() && RemoteConfig.supportSevenDayWeatherForecast() ? 7 : 2;

        new ProgressDialogTask(context) {
            protected Map fetchWeatherForecast(Void... nothing) {
                Calendar forecastDayStart = DateUtils2.getStartTimeOfDayForADate(Calendar.getInstance());

                Calendar forecastDayEnd = (Calendar) forecastDayStart.clone();
                // The request spans numberOfDays times 24 hours from today's start, for example 48
                // hours for two days. The rating windows reach one hour past each day, so the last
                // day's window extends past this range.
                forecastDayEnd.add(Calendar.HOUR, numberOfDays * 24);

                return MigraineServiceFactory.getMigraineService().weatherForecast(
                        coordinate,
                        forecastDayStart.getTime(),
                        forecastDayEnd.getTime()
                );
            }

            // Splits each hourly Weather into separate pressure and humidity maps keyed by the
            // same timestamps, then rates both. A null forecast goes through onError so the
            // callback still gets a cached list.
            protected void handleForecast(Map<Long, Weather> weatherForecast) {
                if (weatherForecast == null) {
                    onError(new IllegalArgumentException("weatherForecast argument is null"));
                    return;
                }

                Map<Long, Pressure> hourlyMapPressure = StreamSupport.stream(weatherForecast.entrySet())
                        .collect(Collectors.toMap(
                                Map.Entry::getKey,
                                e -> e.getValue().getPressure()
                        ));

                Map<Long, Double> hourlyMapHumidity = StreamSupport.stream(weatherForecast.entrySet())
                        .collect(Collectors.toMap(
                                Map.Entry::getKey,
                                e -> e.getValue().getHumidity()
                        ));

                List<PressureDayViewModel> dayVariations = DayVariationHelper.dayVariationsFromHourlyPressureData(
                        hourlyMapPressure,
                        numberOfDays);

                List<HumidityDayViewModel> dayVariationsHumidity = DayVariationHelper.humidityDayVariations(
                        hourlyMapHumidity,
                        numberOfDays
                );

                // A failed cache write is passed to ErrorHandler, but the freshly built list still
                // reaches the callback below.
                try {
                    ForecastCaches.getPressureCache().put(
                            DayVariationHelper.pressureVariationKey(),
                            dayVariations,
                            86400  // 1 day
                    );

                    ForecastCaches.getHumidityCache().put(
                            DayVariationHelper.humidityVariationKey(),
                            dayVariationsHumidity,
                            86400  // 1 day
                    );
                } catch (Exception e) {
                    ErrorHandler.handleError(context, e, "");
                }

                if (callback != null) {
                    callback.onVariationsReady(dayVariations);
                }
            }

            // Routes the task's work to fetchWeatherForecast and its result to handleForecast
            // through onSuccess.
            @Override
            protected Object doInBackground2(Object[] params) {
                return fetchWeatherForecast((Void[]) params);
            }

            @Override
            protected void onSuccess(Object result) {
                handleForecast((Map<Long, Weather>) result);
            }

            // Falls back to the cached pressure list. Its length is chosen by the remote-config
            // flag alone, while the subscription check is applied inside the cache reader.
            @Override
            public void onError(Exception e) {
                super.onError(e);

                if (callback != null) {
                    callback.onVariationsReady(
                            RemoteConfig.supportSevenDayWeatherForecast() ? existingSevenDayPressureVariation() : existingTwoDayPressureVariation()
                    );
                }
            }
        }.execute(new Void[0]);
    }
}
