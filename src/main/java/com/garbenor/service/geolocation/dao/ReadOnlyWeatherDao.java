package com.garbenor.service.geolocation.dao;

import com.garbenor.android.common.dao.Dao2;
import com.garbenor.android.common.dao.ReadOnlyDao;

import services.common.Coordinate;
import services.common.Weather;

/**
 * Every forwarded call casts the delegate to WeatherDao. A delegate that is only a Dao2 therefore
 * fails with ClassCastException on first use, not at construction.
 */
public class ReadOnlyWeatherDao extends ReadOnlyDao implements WeatherDao {

    public ReadOnlyWeatherDao(Dao2 delegate) {
        super(delegate);
    }

    @Override
    public void deleteNearestByDevice(String deviceId, long timeMillis) {
        throw new UnsupportedOperationException(DESTROY_NOT_SUPPORTED_ERROR_MSG);
    }

    @Override
    public Weather getNearestByLocation(Coordinate coordinate, long timeMillis) {
        return ((WeatherDao) delegate).getNearestByLocation(coordinate, timeMillis);
    }

    @Override
    public long getLatestId() {
        return ((WeatherDao) delegate).getLatestId();
    }

    /**
     * Creation and deletion are refused here. Every other method in this class forwards to the
     * delegate; the two setters only change the delegate's query settings, not stored rows.
     */
    @Override
    public Weather createWeather(Weather weather, long _id) {
        throw new UnsupportedOperationException("create cannot be called in a read-only transaction");
    }

    @Override
    public void setMaxEntries(long maxEntries) {
        ((WeatherDao) delegate).setMaxEntries(maxEntries);
    }

    @Override
    public void setTimeOffset(long timeOffset) {
        ((WeatherDao) delegate).setTimeOffset(timeOffset);
    }

}
