/*
 * Groups readings from an upstream sensor into fixed-length time windows and dispatches one
 * aggregated record per non-empty window. It registers itself as a listener of the upstream
 * sensor. onStart opens the first window at the current time and then starts the upstream sensor.
 * onData adds each reading to the open window or, for a later reading, flushes windows until the
 * reading fits. A read-write lock lets concurrent readings aggregate under the read lock, while
 * moving the window boundaries needs the write lock.
 */
package app.sensing;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import services.sensorstracking.AggregatedSensorData;
import services.sensorstracking.SensorData;
import services.sensorstracking.SensorType;

import utils.DateUtils2;

import com.garbenor.android.common.DeviceInfo;

import app.tracking.SensorListener;

public class AggregatingSensor extends BaseSensor implements SensorListener {

    private final TrackableSensor upstream;
    /**
     * The read lock guards aggregation into the current window, and the write lock guards
     * replacing the window and moving windowStart.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final AggregatedSensorData template;
    private final long windowMillis;
    /**
     * Start of the open window in epoch milliseconds; the window covers [windowStart, windowStart
     * + windowMillis).
     */
    private long windowStart;
    private AggregatedSensorData window;

    /**
     * The template class must have an accessible no-argument constructor, or the constructor
     * throws IllegalArgumentException; each new window is a clone of that instance.
     */
    public AggregatingSensor(SensorType sensorType, TrackableSensor upstream, int windowMillis, Class template) {
        super(sensorType, upstream.getContext(), 1);
        this.windowMillis = windowMillis;
        this.upstream = upstream;

        try {
            this.template = (AggregatedSensorData) template.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(String.format("Unable to find a default constructor in class %s", template.getSimpleName()), e);
        }

        upstream.addListener(this);
    }

    /**
     * Dispatches the window only if it aggregated at least one point, then always moves exactly
     * one window forward; with windowStart 1000 and windowMillis 500 the next window starts at
     * 1500.
     */
    private void flushWindow() {
        if (this.window.getAggregatedDataPointsCount() > 0) {
            this.dispatchData(this.window);
        }

        this.windowStart += this.windowMillis;
        this.startWindow();
    }

    private void startWindow() {
        try {
            // Cloning gives every window a fresh copy of the template, so the dispatched window is
            // not reused for later readings.
            this.window = (AggregatedSensorData) this.template.clone();
            this.window.setSensorType(this.getSensorType());
            this.window.setDeviceId(DeviceInfo.getDeviceInfoFetcher(this.getContext()).getDeviceId());
            this.window.setTimestamp(this.windowStart);
            this.window.setEndTime(this.windowStart + this.windowMillis);
            this.window.setTimezoneOffset(DateUtils2.getCurrentTimeZoneOffset());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public void onData(TrackableSensor trackable, SensorData data) {
        boolean unlock = true;
        data.getTimestamp();
        System.currentTimeMillis();
        Lock readLock = this.lock.readLock();
        readLock.lock();

        try {
            // Readings older than the open window cannot be placed in any window and are dropped.
            if (data.getTimestamp() < this.windowStart) {
                String.format("Old data at %s has been ignored. Windows starts at %s", new Object[]{data.getTimestamp(), this.windowStart});
            } else if (data.getTimestamp() >= this.windowStart + this.windowMillis) {
                // Release every read hold before taking the write lock.
                while (true) {
                    // Clearing the flag stops the finally block from releasing a read hold that
                    // this loop has already released.
                    unlock = false;
                    if (this.lock.getReadHoldCount() <= 0) {
                        break;
                    }

                    readLock.unlock();
                }

                Lock timer = this.lock.writeLock();
                timer.lock();

                try {
                    // Flushes until the reading falls inside the open window; with windowStart
                    // 1000, windowMillis 500 and a reading at 2300, windows 1000, 1500 and 2000
                    // are flushed, leaving windowStart at 2000.
                    for (; data.getTimestamp() - this.windowStart >= this.windowMillis; this.flushWindow()) {
                        ;
                    }
                } finally {
                    timer.unlock();
                }

                // The recursive call takes the read lock again and adds the reading to the window
                // that now contains it.
                this.onData(trackable, data);
                return;
            } else {
                this.window.aggregate(data);
            }
        } finally {
            if (unlock) {
                readLock.unlock();
            }

        }

    }

    public void onStarted(TrackableSensor trackable) {
    }

    protected void onStart() {
        this.windowStart = System.currentTimeMillis();
        this.startWindow();
        this.upstream.startTracking();
    }

    /**
     * Upstream readings have already been converted by the upstream sensor's dispatch, so the
     * timestamps on aggregated windows are left unchanged.
     */
    protected long toEpochMillis(long timestamp) {
        return timestamp;
    }

    public boolean isHardwareAvailable() {
        return this.upstream.isSupported();
    }

    public void computeTimeOffset() {
        super.computeTimeOffset();
        // Called from the super constructor before the lock is initialized.
        if (this.lock != null) {
            Lock writeLock = this.lock.writeLock();
            writeLock.lock();

            try {
                // If the wall clock now reads earlier than the open window's start, the window is
                // flushed and a new one is opened at the current time, so that readings are not
                // dropped as old.
                if (System.currentTimeMillis() < this.windowStart) {
                    this.flushWindow();
                    this.windowStart = System.currentTimeMillis();
                    this.startWindow();
                }
            } finally {
                writeLock.unlock();
            }

        }
    }

    public void onStopped(TrackableSensor trackable) {
    }

    protected void onStop() {
        long timer = System.currentTimeMillis();
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();

        try {
            // Flushes every window that ended before the stop time; the window that contains the
            // stop time is not dispatched.
            while (timer > this.windowStart + this.windowMillis) {
                this.flushWindow();
            }
        } finally {
            writeLock.unlock();
        }

        this.upstream.stopTracking();
    }
}
