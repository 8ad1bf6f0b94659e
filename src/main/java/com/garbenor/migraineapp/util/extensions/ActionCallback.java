/*
 * A callback with no arguments. ViewRunnable passes one to hideAfterMinimumDisplayTime, which
 * calls it after hiding the view.
 */
package com.garbenor.migraineapp.util.extensions;

public interface ActionCallback {

  void onComplete();
}
