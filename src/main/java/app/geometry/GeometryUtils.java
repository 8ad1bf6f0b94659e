/*
 * Small static helpers for Euclidean distance, summing and rounding, used by the rectangle corner
 * search.
 */
package app.geometry;

public abstract class GeometryUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        float x_d = x1 - x2;
        float y_d = y1 - y2;
        return (float) Math.sqrt(x_d * x_d + y_d * y_d);
    }

    public static float distance(int x1, int y1, int x2, int y2) {
        int x_d = x1 - x2;
        int y_d = y1 - y2;
        // The differences are squared in int arithmetic before the square root is taken.
        return (float) Math.sqrt(x_d * x_d + y_d * y_d);
    }

    public static int sum(int[] values) {
        int total = 0;

        for (int value : values) {
            total += value;
        }

        return total;
    }

    public static int round(float d) {
        // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and -2.4 becomes -2.9, which
        // truncates to -2.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }
}
