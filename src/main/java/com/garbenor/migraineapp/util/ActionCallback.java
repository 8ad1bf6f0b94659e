/*
 * Interface with a single execute() that takes no arguments and returns nothing.
 */
package com.garbenor.migraineapp.util;

public interface ActionCallback {
    void execute();
}
