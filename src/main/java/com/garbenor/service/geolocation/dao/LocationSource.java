package com.garbenor.service.geolocation.dao;

import java.util.HashMap;

import kotlin.coroutines.Continuation;

import services.common.Coordinate;

/**
 * Interface defining integration with common location <-> weather API
 */
public interface LocationSource {

    /**
     * Requests a new location fix
     */
    public Object fetchLocation(Continuation<? super Coordinate> c);

    /**
     * Returns the last location known
     *
     * @return last coordinate
     */
    public Coordinate getLastLocation2();

    /**
     * Registers a listener for coordinate updates
     */
    public void addListener(CoordinateListener listener);

    /**
     * Accessor pair for a stored coordinate, separate from fetchLocation and getLastLocation2.
     * Whether setting it notifies added listeners is up to the implementation.
     */
    public void setLocation(Coordinate coordinate);

    public Coordinate getLocation();

    /**
     * Builds a map of weather values for the given coordinate
     */
    public HashMap buildWeatherMap(Coordinate coordinate);

    /**
     * Whether the implementation is monitoring location updates in near real time
     */
    public boolean isTracking();

}
