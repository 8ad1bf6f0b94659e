/*
 * Lists the recognised user activity kinds, including a combined WALKING_OR_RUNNING value.
 */
package com.garbenor.service.sensorstracking;

public enum UserActivity {

    UNKNOWN,STILL,WALKING,RUNNING,WALKING_OR_RUNNING,CYCLING, TRANSIT

}
