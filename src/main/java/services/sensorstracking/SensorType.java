/*
 * Maps each sensor kind to the SensorData subclass of its readings; the aggregated kinds map to
 * aggregate classes, and both raw acceleration kinds share AccelerationSensorData.
 */
package services.sensorstracking;

public enum SensorType {

    ACCELERATION_WITH_GRAVITY(AccelerationSensorData.class),
    AGGREGATED_ACCELERATION_WITH_GRAVITY(Aggregated3DSensorData.class),
    ACCELERATION_WITHOUT_GRAVITY(AccelerationSensorData.class),
    AGGREGATED_ACCELERATION_WITHOUT_GRAVITY(Aggregated3DSensorData.class),
    LOCATION(LocationSensorData.class),
    AMBIENT_LIGHT(AmbientLightSensorData.class),
    PEDOMETER(CounterSensorData.class),
    BATTERY(BatterySensorData.class),
    CALL_STATUS(CallStatusSensorData.class),
    AUDIO(AudioSensorData.class),
    AGGREGATED_BATTERY(AggregatedBatterySensorData.class),
 ;
    /**
     * Several types share a class, such as both gravity variants of acceleration, so the class
     * alone cannot tell which type a reading has.
     */
    public final Class<? extends SensorData> sensorDataClass;

    SensorType(Class<? extends SensorData> sensorDataClass) {
        this.sensorDataClass = sensorDataClass;
    }
}
