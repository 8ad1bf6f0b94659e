package services.migraine;

/**
 * Menstrual cycle values.
 */
public enum MenstrualCycleStatus {

    /**
     * The trailing numbers are ordinals. Reordering or inserting values shifts them.
     */
    SOON, // 0
    YES, // 1
    NO // 2

}
