package app.weather.humidity;

import com.garbenor.migraineapp.pressure.ForecastCtaType;
import com.garbenor.migraineapp.weather.WeatherDayViewModel;

import java.util.List;

/**
 * What a forecast card shows (WeatherForecastHolder.bind): its title, one entry per day (an entry
 * may be null) and the kind of call to action under it.
 */
public class WeatherForecastViewModel {
    private final String title;
    private final List<? extends WeatherDayViewModel<?>> days;
    private final ForecastCtaType ctaType;

    public WeatherForecastViewModel(String title, List<? extends WeatherDayViewModel<?>> days, ForecastCtaType ctaType) {
        this.title = title;
        this.days = days;
        this.ctaType = ctaType;
    }

    public String getTitle() {
        return title;
    }

    public List<? extends WeatherDayViewModel<?>> getDays() {
        return days;
    }

    public ForecastCtaType getCtaType() {
        return ctaType;
    }
}
