/*
 * Names the systems measurements convert between; both imperial variants are treated alike.
 */
package services.common;

public enum MeasurementSystem {

    METRIC, IMPERIAL, IMPERIAL_INHG
}
