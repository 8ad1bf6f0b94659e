/*
 * Maps each kind of tracked sensor to the SensorData subclass that holds its readings, so code
 * holding a SensorType can find its data class through sensorDataClass. Raw kinds map to specific
 * classes such as AccelerationSensorData or WifiScanSensorData. Every AGGREGATED_ kind maps to one
 * of three shared classes: AggregatedScalarSensorData, AggregatedVectorSensorData or
 * AggregatedBatterySensorData.
 */
package com.garbenor.service.sensorstracking;

public enum SensorType {

    ACCELERATION_WITH_GRAVITY(AccelerationSensorData.class),
    AGGREGATED_ACCELERATION_WITH_GRAVITY(AggregatedVectorSensorData.class),
    ACCELERATION_WITHOUT_GRAVITY(AccelerationSensorData.class),
    AGGREGATED_ACCELERATION_WITHOUT_GRAVITY(AggregatedVectorSensorData.class),
    WIFI_SCANNER(WifiScanSensorData.class),
    LOCATION(LocationSensorData.class),
    AMBIENT_LIGHT(AmbientLightSensorData.class),
    AGGREGATED_AMBIENT_LIGHT(AggregatedScalarSensorData.class),
    PEDOMETER(PedometerSensorData.class),
    BATTERY(BatterySensorData.class),
    CALL_STATUS(CallStatusSensorData.class),
    PROXIMITY(ProximityAndScreenSensorData.class),
    SCREEN_STATUS(ProximityAndScreenSensorData.class),
    GYRO_WITH_BIAS(GyroscopeSensorData.class),
    GYRO_WITHOUT_BIAS(GyroscopeSensorData.class),
    MAGNETIC_WITH_BIAS(MagnetometerSensorData.class),
    MAGNETIC_WITHOUT_BIAS(MagnetometerSensorData.class),
    USER_ACTIVITY(UserActivitySensorData.class),
    PHONE_ORIENTATION(PhoneOrientationSensorData.class),
    NETWORK_CELL_SENSOR(NetworkCellSensorData.class),
    AMBIENT_TEMPERATURE(AmbientTemperatureSensorData.class),
    PRESSURE(PressureSensorData.class),
    HUMIDITY(HumiditySensorData.class),
    AUDIO(AudioSensorData.class),
    AGGREGATED_PRESSURE(AggregatedScalarSensorData.class),
    AGGREGATED_AMBIENT_TEMPERATURE(AggregatedScalarSensorData.class),
    AGGREGATED_HUMIDITY(AggregatedScalarSensorData.class),
    AGGREGATED_AUDIO(AggregatedScalarSensorData.class),
    AGGREGATED_GYRO_WITHOUT_BIAS(AggregatedVectorSensorData.class),
    AGGREGATED_GYRO_WIT_BIAS(AggregatedVectorSensorData.class),
    AGGREGATED_MAGNETIC_WITHOUT_BIAS(AggregatedVectorSensorData.class),
    AGGREGATED_MAGNETIC(AggregatedVectorSensorData.class),
    AGGREGATED_BATTERY(AggregatedBatterySensorData.class),
 ;
    /**
     * Set once per constant by the constructor and final. Several constants share a class, for
     * example PROXIMITY and SCREEN_STATUS both use ProximityAndScreenSensorData, so the class
     * alone does not identify the sensor type.
     */
    public final Class<? extends SensorData> sensorDataClass;

    SensorType(Class<? extends SensorData> sensorDataClass) {
        this.sensorDataClass = sensorDataClass;
    }
}
