package app.graphics;

/**
 * Cubic easing functions that modulate a value (velocity, position, etc.) over time to produce
 * a more "natural" motion in the UI.
 */
public abstract class Easing {

    /**
     * Returns the easing interpolation.
     *
     * @param t current time
     * @param b starting value
     * @param c change of value
     * @param d duration of the animation
     * @return the easing interpolation.
     */
    public static float easeIn(float t, float b, float c, float d) {
        // t /= d scales t to a 0..1 fraction; for example, t=1, d=2, c=8, b=0 gives 8*0.125 = 1.
        return c*(t /= d)*t*t + b;
    }

    /**
     * Returns the easing interpolation.
     *
     * @param t current time
     * @param b starting value
     * @param c change of value
     * @param d duration of the animation
     * @return the easing interpolation.
     */
    public static float easeInOut(float t, float b, float c, float d) {
        // t is measured in half-durations. The first half ends at b + c/2, and the second
        // subtracts 2 and eases out.
        if ((t/=d/2) < 1) return c/2*t*t*t + b;
        return c/2*((t-=2)*t*t + 2) + b;
    }

    /**
     * Returns the easing interpolation.
     *
     * @param t current time
     * @param b starting value
     * @param c change of value
     * @param d duration of the animation
     * @return the easing interpolation.
     */
    public static float easeOut(float t, float b, float c, float d) {
        return c*((t=t/d-1)*t*t + 1) + b;
    }
}
