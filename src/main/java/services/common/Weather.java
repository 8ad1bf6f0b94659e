/*
 * Holds one weather reading: the observed conditions (icon, temperature, pressure, humidity) and
 * where, when and from which device it was taken. One constructor fills only the conditions and
 * the other only the location, timestamp and device id; the remaining fields stay null or zero
 * until set through the setters. equals and hashCode both cover all seven fields, so an instance
 * should not be mutated while it is used as a hash key.
 */
package services.common;

import java.io.Serializable;

public class Weather implements Serializable {

    private String icon;

    private Temperature temperature;
    private Pressure pressure;
    /**
     * Boxed, so it can be null; equals uses Double.equals, under which NaN matches NaN but 0.0 and
     * -0.0 differ.
     */
    private Double humidity;

    private Coordinate coordinate;
    /**
     * Primitive, so it stays 0 when the conditions-only constructor is used.
     */
    private long timestamp;
    private String deviceId;

    public Weather() { }

    public Weather(final String icon, final Temperature temperature, final Pressure pressure,
                   final Double humidity) {
        this.icon = icon;
        this.temperature = temperature;
        this.pressure = pressure;
        this.humidity = humidity;
    }

    public Weather(final Coordinate coordinate, final long timestamp, final String deviceId) {
        this.coordinate = coordinate;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so subclass instances never equal a Weather.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Weather weather = (Weather) o;

        if (timestamp != weather.timestamp) {
            return false;
        }
        // Each reference field is compared null-safely: two nulls match, while a null and a
        // non-null never do.
        if (coordinate != null ? !coordinate.equals(weather.coordinate) : weather.coordinate != null) {
            return false;
        }
        if (icon != null ? !icon.equals(weather.icon) : weather.icon != null) {
            return false;
        }
        if (temperature != null ? !temperature.equals(weather.temperature) : weather.temperature != null) {
            return false;
        }
        if (pressure != null ? !pressure.equals(weather.pressure) : weather.pressure != null) {
            return false;
        }
        if (deviceId != null ? !deviceId.equals(weather.deviceId) : weather.deviceId != null) {
            return false;
        }
        return humidity != null ? humidity.equals(weather.humidity) : weather.humidity == null;

    }

    public Coordinate getCoordinate() {
        return this.coordinate;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Double getHumidity() {
        return this.humidity;
    }

    public String getIcon() {
        return this.icon;
    }

    public Pressure getPressure() {
        return this.pressure;
    }

    public Temperature getTemperature() {
        return this.temperature;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int hashCode() {
        // Field order differs from equals, which is harmless because both use the same seven
        // fields.
        int result = coordinate != null ? coordinate.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, as
        // Long.hashCode does; for example 2^32 + 5 gives 1 XOR 5 = 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (temperature != null ? temperature.hashCode() : 0);
        result = 31 * result + (pressure != null ? pressure.hashCode() : 0);
        result = 31 * result + (humidity != null ? humidity.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        return result;
    }

    public void setCoordinate(final Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHumidity(final Double humidity) {
        this.humidity = humidity;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setPressure(final Pressure pressure) {
        this.pressure = pressure;
    }

    public void setTemperature(final Temperature temperature) {
        this.temperature = temperature;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "coordinate=" + coordinate +
                ", timestamp=" + timestamp +
                ", icon='" + icon + '\'' +
                ", temperature=" + temperature +
                ", pressure=" + pressure +
                ", humidity=" + humidity +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
