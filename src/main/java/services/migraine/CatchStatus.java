/*
 * Values returned by a pain trigger's getCatchStatus.
 */
package services.migraine;

public enum CatchStatus {
    GUILTY, NOT_GUILTY
}
