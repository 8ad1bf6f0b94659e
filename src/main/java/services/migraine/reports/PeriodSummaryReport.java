/*
 * Holds one period's summary as its builder fills it in through setters: the number of attacks,
 * the average attack duration, the days with and without an attack, and the mean pain intensity.
 */
package services.migraine.reports;

import java.io.Serializable;

public class PeriodSummaryReport implements Serializable {

    private static final long serialVersionUID = 3092884421020591520L;
    private int attacks;
    /**
     * Uses the same units as the statistics report's average duration, which its builder computes
     * in milliseconds.
     */
    private long averageDuration;
    private int attackDays;
    private int attackFreeDays;
    /**
     * Stays 0 when no pain intensity report could be built, for example for an empty event list.
     */
    private float averagePainIntensity;

    public int getAttackDays() {
        return attackDays;
    }

    public int getAttackFreeDays() {
        return attackFreeDays;
    }

    public int getAttacks() {
        return attacks;
    }

    public long getAverageDuration() {
        return averageDuration;
    }

    public float getAveragePainIntensity() {
        return averagePainIntensity;
    }

    public void setAttackDays(int attackDays) {
        this.attackDays = attackDays;
    }

    public void setAttackFreeDays(int attackFreeDays) {
        this.attackFreeDays = attackFreeDays;
    }

    public void setAttacks(int attacks) {
        this.attacks = attacks;
    }

    public void setAverageDuration(long averageDuration) {
        this.averageDuration = averageDuration;
    }

    public void setAveragePainIntensity(float averagePainIntensity) {
        this.averagePainIntensity = averagePainIntensity;
    }
}
