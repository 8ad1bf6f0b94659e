/*
 * Temperature measurement that converts METRIC values to both imperial systems with the
 * Celsius-to-Fahrenheit formula and back with its inverse; the two imperial systems share one
 * scale, so converting between them only changes the label.
 */
package services.common;

@SuppressWarnings("serial")
public class Temperature extends Measurement<Temperature, Double> {

    public Temperature() {
    }

    public Temperature(double value, MeasurementSystem measurementSystem) {
        super(value, measurementSystem);
    }

    @Override
    public Temperature convertTo(MeasurementSystem measurementSystem) {
        if (getMeasurementSystem() == measurementSystem) {
            return this;
        } else if ((getMeasurementSystem() != MeasurementSystem.METRIC) && (measurementSystem != MeasurementSystem.METRIC)) {
            return new Temperature(getValue(), measurementSystem);
        } else {
            // An instance from the no-argument constructor has a null value, so any conversion to
            // another system throws NullPointerException when the value is unboxed.
            double value;
            switch (measurementSystem) {
                case IMPERIAL:
                case IMPERIAL_INHG:
                    // Example: 100.0 becomes 100 / 5 × 9 + 32 = 212, and 212 converts back as (212
                    // − 32) × 5 / 9 = 100.
                    value = getValue() / 5.0 * 9.0 + 32;
                    break;
                case METRIC:
                    value = ((getValue() - 32) * 5.0) / 9.0;
                    break;
                default:
                    throw new UnsupportedOperationException("This conversion is not yet implemented");
            }
            return new Temperature(value, measurementSystem);
        }
    }

    @Override
    public String toString() {
        return "Temperature{} " + super.toString();
    }
}
