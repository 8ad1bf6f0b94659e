/*
 * Extends a trackable sensor with direct access to its Android sensor and event listener, so that
 * a wrapping sensor can register for the events itself.
 */
package app.sensing;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public interface SensorSource extends TrackableSensor {

    SensorEventListener getListener();

    void stopSensing();

    Sensor getSensor();

    void startSensing();
}
