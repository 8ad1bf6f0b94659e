/*
 * Common interface for sensors whose readings go to registered listeners between startTracking and
 * stopTracking, with isSupported telling whether the device can provide them.
 */
package app.sensing;

import android.content.Context;

import services.sensorstracking.SensorType;

import app.tracking.SensorListener;

public interface TrackableSensor {

    SensorType getSensorType();

    void addListener(SensorListener listener);

    void stopTracking();

    void startTracking();

    Context getContext();

    boolean isSupported();

}
