/*
 * Event kinds, each checked by validate against different start/end rules.
 */
package services.event;

public enum EventType {
    TIME,
    DATE,
    INSTANT
}
