/*
 * Shared base for trackable sensors: it holds the sensor type, the context, the minimum SDK level,
 * the listener list and the tracking flag. startTracking and stopTracking switch the flag, notify
 * listeners and call the subclass hooks onStart and onStop. Subclasses report readings through
 * dispatchData, which converts the timestamp to epoch milliseconds using a boot-to-wall-clock
 * offset and passes the data to every listener while the sensor is tracking. Listeners can only be
 * added while the sensor is not tracking.
 */
package app.sensing;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.garbenor.service.sensorstracking.sensors.TimestampType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import services.sensorstracking.SensorData;
import services.sensorstracking.SensorType;

import app.tracking.SensorListener;

public abstract class BaseSensor implements TrackableSensor {

    private final SensorType sensorType;
    private final int minSdkVersion;
    private final Context context;
    private final List<SensorListener> listeners = new ArrayList<>();
    /**
     * Milliseconds to add to a time-since-boot value to get epoch milliseconds.
     */
    private long timeOffset;
    private boolean tracking;

    protected BaseSensor(SensorType sensorType, Context context, int minSdkVersion) {
        this.sensorType = sensorType;
        this.minSdkVersion = minSdkVersion;
        this.context = context;
        // computeTimeOffset can be overridden and runs here before any subclass fields are set, so
        // overrides must accept uninitialized fields.
        this.computeTimeOffset();
    }

    public SensorType getSensorType() {
        return this.sensorType;
    }

    /**
     * Rejecting changes while tracking keeps the list fixed while dispatchData iterates it without
     * holding the monitor.
     */
    public synchronized void addListener(SensorListener listener) {
        if (this.tracking) {
            throw new IllegalStateException("Changing the sensor\'s listeners is not allowed while tracking");
        } else {
            this.listeners.add(listener);
        }
    }

    public synchronized void stopTracking() {
        if (!this.tracking) {
            throw new IllegalStateException("The sensor is not tracking");
        } else {
            // onStop runs while tracking is still true, so data a subclass flushes during onStop
            // still reaches listeners.
            this.onStop();
            this.tracking = false;
            for (SensorListener listener : this.listeners) {
                listener.onStopped(this);
            }
        }
    }

    public synchronized void startTracking() {
        if (this.tracking) {
            throw new IllegalStateException("The sensor has already started tracking");
        } else {
            // The flag is set before onStart so data dispatched from inside onStart is delivered.
            this.tracking = true;
            for (SensorListener listener : this.listeners) {
                listener.onStarted(this);
            }

            this.onStart();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= this.minSdkVersion && this.isHardwareAvailable();
    }

    protected abstract void onStart();

    // Converts a sensor timestamp of any supported kind to epoch milliseconds.
    protected long toEpochMillis(long timestamp) {
        // For example, a boot-time nanosecond stamp of 5,000,000,000 becomes 5000 ms plus
        // timeOffset, while an unrecognised stamp is replaced by the current time.
        switch (TimestampType.determineTimestampType(timestamp)) {
            case BOOT_TIME_NANOS:
                return this.timeOffset + TimeUnit.NANOSECONDS.toMillis(timestamp);
            case CURRENT_TIME_NANOS:
                return TimeUnit.NANOSECONDS.toMillis(timestamp);
            case BOOT_TIME_MILLIS:
                return this.timeOffset + timestamp;
            case UNKNOWN:
                return System.currentTimeMillis();
            default:
                return timestamp;
        }
    }

    /**
     * Returns the first registered listener that is an instance of the given class, or null if
     * there is none.
     */
    public synchronized SensorListener findListener(Class listenerType) {
        Iterator<SensorListener> iterator = this.listeners.iterator();

        SensorListener listener;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            listener = (SensorListener) iterator.next();
        } while (!listenerType.isInstance(listener));

        return listener;
    }

    protected void dispatchData(SensorData data) {
        // The timestamp is rewritten in place even when the sensor is not tracking, and all
        // listeners receive the same data object.
        data.setTimestamp(this.toEpochMillis(data.getTimestamp()));
        if (this.tracking) {
            Iterator<SensorListener> iterator = this.listeners.iterator();

            while (iterator.hasNext()) {
                SensorListener listener = (SensorListener) iterator.next();
                listener.onData(this, data);
            }
        }

    }

    public abstract boolean isHardwareAvailable();

    public synchronized boolean isTracking() {
        return this.tracking;
    }

    protected abstract void onStop();

    // Offset between wall-clock time and time since boot.
    public void computeTimeOffset() {
        // For example, a wall clock of 10,000,000 ms and 4,000 ms since boot give an offset of
        // 9,996,000.
        this.timeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
