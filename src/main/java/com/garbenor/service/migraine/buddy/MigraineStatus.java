/*
 * Values held by Buddy.migraineStatus, compared there with ==.
 */
package com.garbenor.service.migraine.buddy;

public enum MigraineStatus {
    HAVING_MIGRAINE, MIGRAINE_FREE, UNKNOWN
}
