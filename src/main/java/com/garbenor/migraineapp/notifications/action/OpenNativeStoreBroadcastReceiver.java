/*
 * Opens the app store through StoreLauncher with the application context on every broadcast,
 * ignoring the intent's contents.
 */
package com.garbenor.migraineapp.notifications.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.StoreLauncher;

public class OpenNativeStoreBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    StoreLauncher.openStore(MainApplication.getAppContext());
  }

}
