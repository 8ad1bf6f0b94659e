/*
 * Three strength levels for a pressure change, from low to strong.
 */
package services.migraine.pressure;

public enum PressureVariationType {
	PRESSURE_VARIATION_LOW, PRESSURE_VARIATION_MODERATE, PRESSURE_VARIATION_STRONG
};
