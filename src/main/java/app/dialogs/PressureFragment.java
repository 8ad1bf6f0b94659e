/*
 * Supplies the pressure forecast screen to a shared weather fragment base: the overrides provide
 * the pressure days, cards, formatter, marker and tracking names, and onWeatherDaysLoaded draws
 * the charts. The first chart gets the first two days; when the second chart is visible, it gets
 * up to seven days. Each hourly point is colored by its day's variation type. plotPressureData
 * sorts the points by time, replaces the chart's data set, sets a padded or rounded y range worked
 * out in metric units, and scrolls to the first point after now.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.garbenor.migraineapp.pressure.DayVariationHelper;
import com.garbenor.migraineapp.pressure.ForecastCtaType;
import com.garbenor.migraineapp.pressure.ForecastDaysCard;
import com.garbenor.migraineapp.pressure.PressureCardView;
import com.garbenor.migraineapp.pressure.PressureDayViewModel;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.widget.MeasurementMarkerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;

import services.common.MeasurementSystem;
import services.common.Pressure;
import services.migraine.pressure.PressureVariationType;

import app.resources.R;

import androidx.core.content.ContextCompat;

public class PressureFragment extends BaseWeatherForecastFragment<PressureDayViewModel, ForecastDaysCard, PressureCardView, MeasurementMarkerView> implements View.OnClickListener {
    @Override
    protected PressureCardView createCardHelper(Context context, View pressureCard) {
        return new PressureCardView(context, pressureCard);
    }
    @Override
    protected List<PressureDayViewModel> getWeatherDays() {
        return DayVariationHelper.existingSevenDayPressureVariation();
    }
    @Override
    protected String formatMeasurement(float value, MeasurementSystem ms) {
        return UiUtils.formattedPressureString(value,ms);
    }
    @Override
    protected int getHeaderImageResId() {
        return R.drawable.pressure_header;
    }
    @Override
    protected String getLinkTrackingName() {
        return "pressure-detail-screen-click-learn-more-NONSUBSCRIBER";
    }

    @Override
    protected String getLearnMoreUrl() {
        return getString(R.string.pressure_learn_more_url);
    }
    @Override
    protected String getChartIdSuffix() {
        return "pressure-variation";
    }
    @Override
    protected void onWeatherDaysLoaded(List<PressureDayViewModel> variations) {
        Map<Long, PressureEntry> pressurePoints = new HashedMap<>();
        // Points are keyed by timestamp in an unordered map, so a later day overwrites an earlier
        // day at the same hour; plotPressureData sorts them afterwards.
        for (int i = 0; i < 2 && (i < variations.size()); i++) {
            Map<Long, Pressure>  pressureMap = variations.get(i).getDataHourMap();
            int colorRes = getVariationColorRes(variations.get(i).getVariationType());

            Context context = getContext();
            // Without a context, the color falls back to gray.
            int color = (context != null)? ContextCompat.getColor(context, colorRes) : Color.GRAY;

            if (pressureMap != null) {
                for (Long t : pressureMap.keySet()) {
                    pressurePoints.put(t, new PressureEntry(pressureMap.get(t), color));
                }
            }
        }
        plotPressureData(pressurePoints, binding.firstChart);
        if (binding.secondChart.getVisibility() == View.VISIBLE) {
            // The seven-day chart gets day-name labels, and its marker views are initialized
            // before plotting.
            configureAxes(binding.secondChart, dayNameFormatter, 8);
            ((MeasurementMarkerView) sevenDayMarker).initViews();
            pressurePoints = new HashedMap<>();
            for(int i = 0; i < 7 && (i < variations.size()); i++) {
                Map<Long, Pressure>  pressureMap = variations.get(i).getDataHourMap();
                int colorRes = getVariationColorRes(variations.get(i).getVariationType());

                Context context = getContext();
                int color = (context != null)? ContextCompat.getColor(context, colorRes) : Color.GRAY;

                if (pressureMap != null) {
                    for (Long k : pressureMap.keySet()) {
                        pressurePoints.put(k, new PressureEntry(pressureMap.get(k), color));
                    }
                }
            }
            plotPressureData(pressurePoints, binding.secondChart);
        }
    }
    @Override
    protected ForecastDaysCard createPrimaryCard(String ctaUrl, ForecastCtaType ctaType) {
        // The primary card uses seven-day data, while the secondary card uses two-day data.
        return new ForecastDaysCard(
                ctaUrl,
                DayVariationHelper.existingSevenDayPressureVariation(),
                ctaType);
    }
    @Override
    protected ForecastDaysCard createSecondaryCard(String ctaUrl, ForecastCtaType ctaType) {
        return new ForecastDaysCard(
                ctaUrl,
                DayVariationHelper.existingTwoDayPressureVariation(),
                ctaType);
    }
    @Override
    protected MeasurementMarkerView createChartMarker(Context context, com.github.mikephil.charting.formatter.ValueFormatter tooltipTimeFormatter, com.github.mikephil.charting.formatter.ValueFormatter valueFormatter) {
        return new MeasurementMarkerView(context, tooltipTimeFormatter, valueFormatter);
    }

    /**
     * Pairs an hourly pressure, which may be null, with the color of its day.
     */
    class PressureEntry {
        private final Pressure pressure;
        private final int color;

        public PressureEntry(Pressure pressure, int color) {
            this.pressure = pressure;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Pressure getPressure() {
            return pressure;
        }
    }

    private void plotPressureData(Map<Long, PressureEntry> pressurePoints, LineChart chart) {
        // The chart must already hold LineData; its data set 0 is replaced here.
        LineData data = (LineData) chart.getData();
        data.removeDataSet(0);

        // The sorted list is stored in the inherited timestamps field, so the entry at x index i
        // belongs to timestamps.get(i).
        timestamps= new ArrayList<>();
        for (Long stamp : pressurePoints.keySet()) {
            if (pressurePoints.get(stamp).getPressure() != null) {
                timestamps.add(stamp);
            }
        }
        Collections.sort(timestamps);

        List<Integer> colors = new ArrayList<>();
        for (Long stamp : timestamps) {
            colors.add(pressurePoints.get(stamp).getColor());
        }

        LineDataSet pressureSet = createColoredDataSet(colors);
        data.addDataSet(pressureSet);

        // The set is emptied so entries are added in time order through data.addEntry, each x
        // being the current entry count: 0, 1, 2 and so on.
        pressureSet.clear();

        double minPressure = Double.MAX_VALUE;
        double maxPressure = -Double.MAX_VALUE;
        for (Long dateLong : timestamps) {
            Pressure pressureInSystemMetric = pressurePoints.get(dateLong).getPressure();
            if (pressureInSystemMetric != null) {
                // Values are plotted and tracked in the user's measurement system; min and max are
                // then converted to metric for the axis math.
                float pressure = pressureInSystemMetric.convertTo(measurementSystem).getValue().floatValue();
                data.addEntry(new Entry(pressureSet.getEntryCount(), pressure), 0);
                if (pressure < minPressure) {
                    minPressure = pressure;
                }
                if (pressure > maxPressure) {
                    maxPressure = pressure;
                }
            }
        }

        Pressure minPressureNormal = new Pressure(minPressure, measurementSystem);
        double minPressureMbar = minPressureNormal.convertTo(MeasurementSystem.METRIC).getValue().doubleValue();
        Pressure maxPressureNormal = new Pressure(maxPressure, measurementSystem);
        double maxPressureMbar = maxPressureNormal.convertTo(MeasurementSystem.METRIC).getValue().doubleValue();

        double delta = maxPressureMbar - minPressureMbar;
        // A span under 27 is padded equally on both sides to exactly 27. For example, min 1010 and
        // max 1020 give diff 17 and an axis of 1001.5 to 1028.5.
        double diff = 27 - delta;
        if (diff > 0) {
            minPressureMbar -= diff / 2;
            maxPressureMbar += diff / 2;
        } else {
            // Wider spans round outward to multiples of 10 unless the floor already is one: min
            // 995.4 becomes 990, while max 1030.2 stays as it is because its floor, 1030, ends in
            // 0.
            if (Math.floor(minPressureMbar) % 10 != 0) {
                minPressureMbar = Math.floor(minPressureMbar / 10) * 10;
            }
            if (Math.floor(maxPressureMbar) % 10 != 0) {
                maxPressureMbar = Math.ceil(maxPressureMbar / 10) * 10;
            }
        }

        Pressure minPressureFixed = new Pressure(minPressureMbar, MeasurementSystem.METRIC);
        Pressure maxPressureFixed = new Pressure(maxPressureMbar, MeasurementSystem.METRIC);

        // The fixed bounds are converted back to the display system.
        chart.getAxisLeft().setAxisMinimum(minPressureFixed.convertTo(measurementSystem).getValue().floatValue());
        chart.getAxisLeft().setAxisMaximum(maxPressureFixed.convertTo(measurementSystem).getValue().floatValue());


        float positionX = 0;
        // positionX is the index of the first point later than now, or 0 if there is none.
        for (int i = 0; i < timestamps.size(); i++) {
            if (timestamps.get(i) > System.currentTimeMillis()) {
                positionX = i;
                break;
            }
        }


        data.notifyDataChanged();
        chart.notifyDataSetChanged();

        chart.fitScreen();
        // Zooming by count / 12 shows about 12 points across; for example, 48 points give a 4x
        // zoom. The view then starts half a slot before positionX and highlights that point.
        chart.zoomToCenter((float)timestamps.size() / 12, 1f);
        chart.moveViewToX(positionX - 0.5f);
        chart.highlightValue(positionX, 0);
        // At least 7 points stay visible, and the y axis keeps a minimum span of 3 in metric or
        // 0.03 otherwise.
        chart.setVisibleXRangeMinimum(7);
        if (measurementSystem == MeasurementSystem.METRIC) {
            chart.setVisibleYRangeMinimum(3, YAxis.AxisDependency.LEFT);
        } else {
            chart.setVisibleYRangeMinimum(0.03f, YAxis.AxisDependency.LEFT);
        }
    }

    /**
     * Null and unlisted types share the no-variation color; strong variation uses the highlight
     * color.
     */
    private int getVariationColorRes(PressureVariationType variationType) {
        if (variationType == null) {
            return R.color.pressure_variation_none;
        } else {
            switch (variationType) {
                case PRESSURE_VARIATION_MODERATE:
                    return R.color.pressure_variation_moderate;
                case PRESSURE_VARIATION_LOW:
                    return R.color.pressure_variation_low;
                case PRESSURE_VARIATION_STRONG:
                    return R.color.highlight;
                default:
                    return R.color.pressure_variation_none;
            }
        }
    }
}
