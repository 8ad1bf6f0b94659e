/*
 * Turns each raw accelerometer event into an acceleration data record and hands it to the base
 * sensor's dispatch, which converts its timestamp and forwards it to every listener. The
 * constructor flag picks between readings with gravity and readings without it.
 */
package app.sensing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import services.sensorstracking.AccelerationSensorData;
import services.sensorstracking.SensorType;

import utils.DateUtils2;

import com.garbenor.android.common.DeviceInfo;

public class AccelerometerSensor extends HardwareSensor implements SensorEventListener, SensorSource {

    public AccelerometerSensor(boolean withoutGravity, Context context) {
        this(withoutGravity, context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public AccelerometerSensor(boolean withoutGravity, Context context,
                               int delay) {
        // The flag sets three things together: the reported sensor type, the minimum SDK level
        // checked by isSupported, and the Android sensor type that HardwareSensor looks up.
        super(withoutGravity ? SensorType.ACCELERATION_WITHOUT_GRAVITY : SensorType.ACCELERATION_WITH_GRAVITY, context, withoutGravity ? Build.VERSION_CODES.GINGERBREAD : Build.VERSION_CODES.CUPCAKE, withoutGravity ? Sensor.TYPE_LINEAR_ACCELERATION : Sensor.TYPE_ACCELEROMETER, delay);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The event timestamp is passed through unconverted because dispatchData rewrites it to
        // epoch milliseconds before any listener sees it.
        AccelerationSensorData data = new AccelerationSensorData(this.getSensorType(), event.timestamp, DateUtils2.getCurrentTimeZoneOffset());
        data.setX((double) event.values[0]);
        data.setY((double) event.values[1]);
        data.setZ((double) event.values[2]);
        data.setDeviceId(DeviceInfo.getDeviceInfoFetcher(this.getContext()).getDeviceId());
        this.dispatchData(data);
    }

}
