/*
 * Callback through which implementers receive a newly reported Coordinate.
 */
package com.garbenor.service.geolocation.dao;

import services.common.Coordinate;

public interface CoordinateListener {

    public void onCoordinateUpdate(Coordinate newCoordinate);

}
