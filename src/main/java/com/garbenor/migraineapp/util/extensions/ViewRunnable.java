/*
 * Wraps a view and a completion callback in a Runnable, so the hide can be posted or scheduled
 * like any task. When it runs, it hides the view through hideAfterMinimumDisplayTime with a zero
 * minimum time.
 */
package com.garbenor.migraineapp.util.extensions;

import android.view.View;

public final class ViewRunnable implements Runnable {
  public final View view;
  private final ActionCallback onCompleteRunnable;

  public ViewRunnable(View view, ActionCallback onCompleteRunnable) {
    this.view = view;
    this.onCompleteRunnable = onCompleteRunnable;
  }

  @Override
  public final void run() {
    // The completion callback is notified after hiding.
    ViewExtensionsKt.hideAfterMinimumDisplayTime(view, 0L, onCompleteRunnable);
  }
}
