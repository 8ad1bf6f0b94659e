/*
 * Holds an immutable pair of int extremes plus a float average. Values are stored as given, so
 * nothing checks that min is not above max.
 */
package services.migraine.reports;

import java.io.Serializable;

/**
 * Highest, lowest and average pain intensity of a list of migraines.
 */
public class PainIntensityReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int max;
    private final int min;
    private final float avg;

    public PainIntensityReport(int max, int min, float avg) {
        this.max = max;
        this.min = min;
        this.avg = avg;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getAvg() {
        return avg;
    }
}
