/*
 * Abstract base class with no members, so it adds no state or behaviour.
 */
package com.garbenor.migraineapp.notifications;

public abstract class NotifierBase {
}
