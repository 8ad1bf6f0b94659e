/*
 * Wraps a hardware sensor source so its events arrive in batches, flushing any pending batch when
 * tracking stops. onStart registers a batching listener that forwards each event to the source's
 * own listener, and the source builds the data record and dispatches it back here through onData,
 * which dispatches it again to this sensor's listeners. If a reading arrives without a usable
 * timestamp, it switches the source back to direct, unbatched registration. onStop asks for a
 * flush and waits briefly for it before unregistering.
 */
package app.sensing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.os.Build;

import com.garbenor.service.sensorstracking.sensors.TimestampType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import services.sensorstracking.SensorData;

import app.tracking.SensorListener;

public class FlushingSensor extends BaseSensor implements SensorListener {

    private static final String TAG = "u9.f";
    private final SensorSource source;
    private final SensorManager sensorManager;
    private SensorEventListener listener;
    /**
     * Created in onStop just before a flush is requested; the batching listener counts it down
     * when the flush completes.
     */
    private CountDownLatch flushLatch;

    public FlushingSensor(SensorSource source) {
        super(source.getSensorType(), source.getContext(),
                Build.VERSION_CODES.KITKAT);
        this.source = source;
        // Registering here while the source is idle is needed because listeners cannot be added to
        // a tracking sensor.
        source.addListener(this);
        this.sensorManager = (SensorManager) source.getContext()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    public void onData(TrackableSensor trackable, SensorData data) {

        // Batched events without a usable timestamp: fall back to the source's own listener.
        if (TimestampType.determineTimestampType(data.getTimestamp()) == TimestampType.UNKNOWN) {
            data.getTimestamp();
            sensorManager.unregisterListener(this.listener);
            // Stopping and then starting the source makes its own onStart register its direct
            // listener, because stopSensing cleared its listening flag.
            this.source.stopSensing();
            this.source.startTracking();
        }

        this.dispatchData(data);
    }

    protected void onStart() {
        this.listener = new SensorEventListener2() {
            public void onFlushCompleted(Sensor sensor) {
                if (FlushingSensor.this.flushLatch != null) {
                    FlushingSensor.this.flushLatch.countDown();
                }

            }

            public void onSensorChanged(SensorEvent event) {
                // Events are built into data records by the source, which then dispatches them to
                // this sensor's onData.
                FlushingSensor.this.source.getListener().onSensorChanged(event);
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                FlushingSensor.this.source.getListener().onAccuracyChanged(
                        sensor, accuracy);
            }
        };
        // Setting the source's listening flag first keeps the source's onStart from registering
        // its own direct listener as well.
        this.source.startSensing();
        // The last argument is a maximum report latency of 30,000,000 microseconds, letting the
        // hardware hold events for up to 30 seconds before delivering them.
        sensorManager.registerListener(this.listener, this.source.getSensor(),
                3, 30000000);
    }

    public boolean isHardwareAvailable() {
        return this.source.isSupported();
    }

    protected void onStop() {
        this.flushLatch = new CountDownLatch(1);
        // The wait only happens when the flush request is accepted, and it is capped at one second
        // so stopping cannot hang.
        if (sensorManager.flush(this.listener)) {
            try {
                this.flushLatch.await(1000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {

            }
        }

        sensorManager.unregisterListener(this.listener);
        // Also unregisters the source's direct listener, which is registered if the fallback in
        // onData ran.
        sensorManager.unregisterListener(this.source.getListener());
        this.source.stopSensing();
    }

    public void onStarted(TrackableSensor trackable) {
    }

    public void onStopped(TrackableSensor trackable) {
    }
}
