/*
 * Three migraine states, with UNKNOWN when neither other state applies.
 */
package services.migraine.buddy;

public enum MigraineStatus {
    HAVING_MIGRAINE, MIGRAINE_FREE, UNKNOWN;
}
