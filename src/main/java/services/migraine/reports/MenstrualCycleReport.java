/*
 * Holds two shares of migraine events by menstrual-cycle status as its builder fills them in: the
 * fraction marked soon and the fraction marked yes, each between 0 and 1.
 */
package services.migraine.reports;

import java.io.Serializable;

public class MenstrualCycleReport implements Serializable {
    private static final long serialVersionUID = -1999958610520394209L;
    private double soonPercentage;
    private double yesPercentage;

    /**
     * The no-argument constructor leaves both shares at zero.
     */
    public MenstrualCycleReport() {

    }

    public MenstrualCycleReport(double soonPercentage, double yesPercentage) {
        this.soonPercentage = soonPercentage;
        this.yesPercentage = yesPercentage;
    }

    public double getSoonPercentage() {
        return soonPercentage;
    }

    public double getYesPercentage() {
        return yesPercentage;
    }

    public void setSoonPercentage(double soonPercentage) {
        this.soonPercentage = soonPercentage;
    }

    public void setYesPercentage(double yesPercentage) {
        this.yesPercentage = yesPercentage;
    }

}
