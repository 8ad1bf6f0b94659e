/*
 * Two directions a pressure change can take: rising or falling.
 */
package services.migraine.pressure;

public enum PressureVariationDirection {
	PRESSURE_VARIATION_INCREASING, PRESSURE_VARIATION_DECREASING
}
