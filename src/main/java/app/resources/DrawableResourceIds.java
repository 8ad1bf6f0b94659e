/*
 * Two public static, non-final ints that any code can reassign.
 */
package app.resources;

public abstract class DrawableResourceIds {
    public static int drawableResA = 2131820544;
    public static int drawableResB = 2131820546;
}
