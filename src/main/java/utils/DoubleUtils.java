/*
 * Null-tolerant max and min for boxed Doubles: a null argument yields the other one, so both null
 * yields null.
 */
package utils;

public abstract class DoubleUtils {

    public static Double max(final Double valueA, final Double valueB) {
        if (valueA == null) {
            return valueB;
        } else if (valueB == null) {
            return valueA;
        }

        // compareTo ranks NaN above all values and 0.0 above -0.0; ties return valueA.
        return valueA.compareTo(valueB) >= 0 ? valueA : valueB;
    }

    public static Double min(final Double valueA, final Double valueB) {
        if (valueA == null) {
            return valueB;
        } else if (valueB == null) {
            return valueA;
        }

        // Ties return valueB.
        return valueA.compareTo(valueB) < 0 ? valueA : valueB;
    }
}
