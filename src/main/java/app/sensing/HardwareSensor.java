/*
 * Base for sensors backed by one Android hardware sensor, found by type through the system sensor
 * manager. A listening flag records whether events are expected; startSensing and stopSensing set
 * it and start or stop tracking to match. When tracking starts with the flag clear, onStart
 * registers this object with the sensor manager; when another component such as FlushingSensor has
 * set the flag first, registration is left to that component.
 */
package app.sensing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import services.sensorstracking.SensorType;

public abstract class HardwareSensor extends BaseSensor implements SensorSource, SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    /**
     * True while events are expected, whether this object or a wrapping sensor did the
     * registration.
     */
    protected boolean listening = false;
    private final int delay;

    protected HardwareSensor(SensorType sensorType, Context context, int minSdkVersion, int androidSensorType, int delay) {
        super(sensorType, context, minSdkVersion);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensor manager returns null when the device has no such sensor, which makes
        // isHardwareAvailable false.
        sensor = sensorManager.getDefaultSensor(androidSensorType);
        this.delay = delay;
    }

    public SensorEventListener getListener() {
        return HardwareSensor.this;
    }

    public void stopSensing() {
        this.listening = false;
        if (this.isTracking()) {
            this.stopTracking();
        }

    }

    public Sensor getSensor() {
        return this.sensor;
    }

    public void startSensing() {
        this.listening = true;
        if (!this.isTracking()) {
            this.startTracking();
        }

    }

    protected void onStart() {
        if (!this.listening) {
            sensorManager.registerListener(this, this.getSensor(), this.delay);
            // Tracking is already on at this point, so this call only sets the listening flag.
            this.startSensing();
        }

    }

    public boolean isHardwareAvailable() {
        return this.sensor != null;
    }

    protected void onStop() {
        if (this.listening) {
            sensorManager.unregisterListener(this);
            // Tracking is still on here because BaseSensor clears it after onStop, so this call
            // reaches stopTracking again.
            this.stopSensing();
        }

    }
}
