package app.numeric;

public abstract class NumericKt {

    /**
     * Returns the value boxed, or null if it is Integer.MIN_VALUE, the marker for an un-set value.
     */
    public static final Integer takeIfNotNoIntValue(int value) {
        Integer boxed = value;
        if (value != Integer.MIN_VALUE) {
            return boxed;
        }
        return null;
    }

    /**
     * Returns -value when negate is set. Negating Integer.MIN_VALUE overflows back to
     * Integer.MIN_VALUE.
     */
    public static final int unaryMinus(int value, boolean negate) {
        return negate ? -value : value;
    }

    public static void getNO_Float_VALUE$annotations() {
    }

}
