package com.garbenor.migraineapp.util.extensions;

import android.view.View;

/**
 * Runnable that hides the given view at once when run.
 */
public final class ViewRunnable implements Runnable {
  public final View view;

  public ViewRunnable(View view, ActionCallback onCompleteRunnable) {
    this.view = view;
  }

  @Override
  public final void run() {
    // No completion callback is passed, so nothing is notified after hiding.
    ViewExtensionsKt.hideAfterMinimumDisplayTime(view, 0L, null);
  }
}
