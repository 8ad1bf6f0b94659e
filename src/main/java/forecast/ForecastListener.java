package forecast;

/**
 * Listener handed to DayVariationHelper.sevenDayVariation alongside its variation callback.
 */
public interface ForecastListener {
}
