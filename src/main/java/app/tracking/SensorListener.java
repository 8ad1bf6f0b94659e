package app.tracking;

import app.sensing.TrackableSensor;

import services.sensorstracking.SensorData;

/**
 * Told by a TrackableSensor when its tracking starts and stops and of each piece of data it
 * produces between the two.
 */
public interface SensorListener {

    void onStarted(TrackableSensor trackable);

    void onData(TrackableSensor trackable, SensorData data);

    void onStopped(TrackableSensor trackable);
}
