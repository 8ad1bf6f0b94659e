/*
 * Interface with a single onComplete() that takes no arguments and returns nothing.
 */
package com.garbenor.migraineapp.util;

public interface CompletionListener {
    void onComplete();
}
