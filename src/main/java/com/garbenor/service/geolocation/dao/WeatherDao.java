package com.garbenor.service.geolocation.dao;

import com.garbenor.android.common.dao.Dao2;

import services.common.Coordinate;
import services.common.Weather;

/**
 * Weather persistence contract. Time-based lookups pick the row closest to the given millis, but
 * only within the distance set by setTimeOffset. createWeather may return an already stored row
 * for the id instead of the argument.
 */
public interface WeatherDao extends Dao2 {

    /**
     * Delete the weather closest to the given time (in millis UTC) for the given device ID
     * @param deviceId the device ID or null
     * @param timeMillis the time in millis UTC
     */
    public void deleteNearestByDevice(String deviceId, long timeMillis);

    /**
     * Find the weather closest to the given time (in millis UTC) for the given location
     * @param coordinate the GPS coordinate
     * @param timeMillis the time in millis UTC
     */
    public Weather getNearestByLocation(Coordinate coordinate, long timeMillis);


    /**
     * Create or retrieve a corresponding Weather
     *
     * @param weather the weather
     * @param _id     the id to store the weather under
     * @return the Weather
     */
    public Weather createWeather(Weather weather, long _id);

    /**
     * Return the ID of the latest persisted weather
     *
     * @return the ID of the latest persisted weather
     */
    public long getLatestId();

    /**
     * Set the maximum number of entries allowed in this table
     *
     * @param maxEntries the maximum number of entries
     */
    public void setMaxEntries(long maxEntries);

    /**
     * Set the maximum time distance in millis for a weather entry to count as nearest
     *
     * @param timeOffsetMillis the maximum time distance in millis
     */
    public void setTimeOffset(long timeOffsetMillis);

}
