/*
 * Pressure measurement that converts between METRIC and the two imperial systems by one fixed
 * factor; the two imperial systems hold the same number, so converting between them only changes
 * the label.
 */
package services.common;

@SuppressWarnings("serial")
public class Pressure extends Measurement<Pressure, Double> {

    public Pressure() {
    }

    public Pressure(double value, MeasurementSystem measurementSystem) {
        super(value, measurementSystem);
    }

    @Override
    public Pressure convertTo(MeasurementSystem measurementSystem) {
        if (getMeasurementSystem() == measurementSystem) {
            // Returns this same instance rather than a copy when no conversion is needed.
            return this;
        } else if ((getMeasurementSystem() != MeasurementSystem.METRIC) && (measurementSystem != MeasurementSystem.METRIC)) {
            return new Pressure(getValue(), measurementSystem);
        } else {
            double value;
            switch (measurementSystem) {
                case IMPERIAL:
                case IMPERIAL_INHG:
                    // Example: 1000.0 METRIC becomes 1000 × 0.029529983072 = 29.529983072, and
                    // dividing by the same factor reverses it.
                    value = getValue() * 0.029529983072;
                    break;
                case METRIC:
                    value = getValue() / 0.029529983072;
                    break;
                default:
                    throw new UnsupportedOperationException("This conversion is not yet implemented");
            }
            return new Pressure(value, measurementSystem);
        }
    }

    @Override
    public String toString() {
        return "Pressure{} " + super.toString();
    }
}
