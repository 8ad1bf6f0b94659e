/*
 * Base for a value tagged with the measurement system it is expressed in. Subclasses implement
 * convertTo, which returns the value as an instance of the subclass type T in another system.
 * Equality and hashing cover both the raw value and the system without converting, so a
 * Temperature of 0.0 METRIC and one of 32.0 IMPERIAL are not equal.
 */
package services.common;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class Measurement<T extends Measurement, S> implements Serializable {

    /**
     * Defaults to METRIC when the no-argument constructor is used.
     */
    private MeasurementSystem measurementSystem = MeasurementSystem.METRIC;
    private S value;

    public Measurement() {
    }

    public Measurement(S value, MeasurementSystem measurementSystem) {
        this.value = value;
        this.measurementSystem = measurementSystem;
    }

    public abstract T convertTo(MeasurementSystem measurementSystem);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Measurement that = (Measurement) o;

        // A null value equals only another null value.
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return measurementSystem == that.measurementSystem;
    }

    public MeasurementSystem getMeasurementSystem() {
        return measurementSystem;
    }

    public S getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (measurementSystem != null ? measurementSystem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Measurement{" +
                "value=" + value +
                ", measurementSystem=" + measurementSystem +
                '}';
    }
}
