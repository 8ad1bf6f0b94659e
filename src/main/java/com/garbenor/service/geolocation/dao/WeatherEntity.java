/*
 * Maps one stored weather reading to a row of the weather table through ORMLite annotations.
 * Coordinate, temperature and pressure are kept as flat nullable columns instead of nested
 * objects. WeatherMapper copies values between this row and the Weather model, and WeatherOrmDao
 * filters and orders on the column-name constants declared here. deepEquals and deepHashCode use
 * the same ten persisted fields, so rows that compare equal also hash equal.
 */
package com.garbenor.service.geolocation.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

import services.common.AbstractIdentifiable;
import services.common.MeasurementSystem;

@DatabaseTable(tableName = WeatherEntity.TABLE_NAME)
public class WeatherEntity extends AbstractIdentifiable<WeatherEntity> {

    public static final String TABLE_NAME = "weather";

    public static final String DEVICE_ID_INDEX_NAME = "weather_deviceId_idx";

    /**
     * WeatherOrmDao's queries refer to these names, so renaming a column here also changes the SQL
     * its lookups and deletes produce.
     */
    public static final String DEVICE_ID_COLUMN_NAME = "deviceId";
    public static final String LATITUDE_COLUMN_NAME = "latitude";
    public static final String LONGITUDE_COLUMN_NAME = "longitude";
    public static final String TIMESTAMP_COLUMN_NAME = "timestamp";
    public static final String ICON_COLUMN_NAME = "icon";
    public static final String TEMPERATURE_VALUE_COLUMN_NAME = "temperatureValue";
    public static final String TEMPERATURE_SYSTEM_COLUMN_NAME = "temperatureSystem";
    public static final String PRESSURE_VALUE_COLUMN_NAME = "pressureValue";
    public static final String PRESSURE_SYSTEM_COLUMN_NAME = "pressureSystem";
    public static final String HUMIDITY_COLUMN_NAME = "humidity";

    private static final long serialVersionUID = 4087255939331011287L;

    @DatabaseField(columnName = DEVICE_ID_COLUMN_NAME, index = true)
    private String deviceId;

    /**
     * Boxed so that a reading with no coordinate stores null; WeatherOrmDao matches latitude and
     * longitude by exact equality.
     */
    @DatabaseField(columnName = LATITUDE_COLUMN_NAME)
    private Double latitude;

    @DatabaseField(columnName = LONGITUDE_COLUMN_NAME)
    private Double longitude;

    /**
     * Primitive, so an unset value is 0 rather than null; the index on this column takes the name
     * held in DEVICE_ID_INDEX_NAME.
     */
    @DatabaseField(columnName = TIMESTAMP_COLUMN_NAME, index = true, indexName = DEVICE_ID_INDEX_NAME)
    private long timestamp;

    @DatabaseField(columnName = ICON_COLUMN_NAME)
    private String icon;

    /**
     * Value and system form a pair: WeatherMapper rebuilds a Temperature only when both are
     * non-null, and the same holds for the pressure pair below.
     */
    @DatabaseField(columnName = TEMPERATURE_VALUE_COLUMN_NAME)
    private Double temperatureValue;

    @DatabaseField(columnName = TEMPERATURE_SYSTEM_COLUMN_NAME)
    private MeasurementSystem temperatureSystem;

    @DatabaseField(columnName = PRESSURE_VALUE_COLUMN_NAME)
    private Double pressureValue;

    @DatabaseField(columnName = PRESSURE_SYSTEM_COLUMN_NAME)
    private MeasurementSystem pressureSystem;

    @DatabaseField(columnName = HUMIDITY_COLUMN_NAME)
    private Double humidity;

    @Override
    public boolean deepEquals(WeatherEntity weatherEntity) {
        if (this == weatherEntity)
            return true;
        // Requires the exact same runtime class, so a subclass instance never equals a
        // WeatherEntity, even with identical fields.
        if (weatherEntity == null || getClass() != weatherEntity.getClass())
            return false;

        if (timestamp != weatherEntity.timestamp)
            return false;
        // Objects.equals treats two nulls as equal and otherwise uses Double.equals, which
        // compares bit patterns: NaN equals NaN, while 0.0 and -0.0 differ.
        if (!Objects.equals(latitude, weatherEntity.latitude))
            return false;
        if (!Objects.equals(longitude, weatherEntity.longitude))
            return false;
        if (!Objects.equals(icon, weatherEntity.icon))
            return false;
        if (!Objects.equals(temperatureValue, weatherEntity.temperatureValue))
            return false;
        // Enum constants are singletons, so identity comparison is exact and also handles null on
        // either side.
        if (temperatureSystem != weatherEntity.temperatureSystem)
            return false;
        if (!Objects.equals(pressureValue, weatherEntity.pressureValue))
            return false;
        if (pressureSystem != weatherEntity.pressureSystem)
            return false;
        if (!Objects.equals(deviceId, weatherEntity.deviceId))
            return false;
        return Objects.equals(humidity, weatherEntity.humidity);
    }

    @Override
    public int deepHashCode() {
        // Folds the 64-bit timestamp into an int by XOR of its two halves, as Long.hashCode does;
        // for timestamp 1L << 32 the halves are 1 and 0, giving 1 and a seed of 32.
        int result = 31 + (int) (timestamp ^ (timestamp >>> 32));
        // Each null field contributes 0, so with timestamp 0 and every other field null the result
        // is 31 multiplied by 31 nine times, wrapping on int overflow.
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (temperatureValue != null ? temperatureValue.hashCode() : 0);
        result = 31 * result + (temperatureSystem != null ? temperatureSystem.hashCode() : 0);
        result = 31 * result + (pressureValue != null ? pressureValue.hashCode() : 0);
        result = 31 * result + (pressureSystem != null ? pressureSystem.hashCode() : 0);
        result = 31 * result + (humidity != null ? humidity.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        return result;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Double getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public MeasurementSystem getPressureSystem() {
        return pressureSystem;
    }

    public Double getPressureValue() {
        return pressureValue;
    }

    public MeasurementSystem getTemperatureSystem() {
        return temperatureSystem;
    }

    public Double getTemperatureValue() {
        return temperatureValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setters store whatever they are given, null included, which lets WeatherMapper leave absent
     * parts empty.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHumidity(Double humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPressureSystem(MeasurementSystem pressureSystem) {
        this.pressureSystem = pressureSystem;
    }

    public void setPressureValue(Double pressureValue) {
        this.pressureValue = pressureValue;
    }

    public void setTemperatureSystem(MeasurementSystem temperatureSystem) {
        this.temperatureSystem = temperatureSystem;
    }

    public void setTemperatureValue(Double temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
