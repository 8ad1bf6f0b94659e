/*
 * Handles a broadcast asking to create one or more pain triggers from a notification payload, and
 * answers with a success or error broadcast built by NotificationIntent. onReceive routes a List
 * payload to addTriggerList and any other payload, taken as a single property map, to
 * addSingleTrigger. Both paths first check each name on the receiving thread, then create the
 * triggers through the migraine service on MigraineService.EXECUTOR and reply from the task's
 * callbacks. Error codes used here are 101 offline, 102 name too long, 103 rejected by the service
 * and 104 for a failed task.
 */
package com.garbenor.migraineapp.notifications.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.android.common.ConnectivityChecker;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.BackgroundTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.notification.InappNotificationError;
import com.garbenor.service.notification.NotificationIntent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import services.common.ValidatedEntity;
import services.migraine.PainTrigger;

public class AddTriggerBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    final NotificationIntent notificationIntent = new NotificationIntent(intent);
    Serializable obj = notificationIntent.getNotificationBundle();
    // A missing payload ends the call with no reply at all, neither success nor error.
    if (obj == null) {
      return;
    }
    if (obj instanceof List) {
      addTriggerList(notificationIntent);
    } else {
      addSingleTrigger(notificationIntent);
    }
  }

  @SuppressWarnings("unchecked")
  protected void addSingleTrigger(final NotificationIntent notificationIntent) {
    // The payload is cast to a String-to-String map, read by the keys TRIGGER_NAME and
    // TRIGGER_CATEGORY.
    final Map<String, String> properties =
        (Map<String, String>) notificationIntent.getNotificationBundle();
    final String triggerName = properties.get("TRIGGER_NAME");
    final String category =
        properties.get("TRIGGER_CATEGORY");
    // The application context is used both for the checks and for the replies sent later from the
    // task callbacks; the context passed to onReceive is not used.
    final Context context = MainApplication.getAppContext();
    // Checking before the task starts means an overlong name or an offline device is answered at
    // once, without calling the service.
    InappNotificationError error = validateTrigger(context, triggerName);
    if (error != null) {
      context.sendBroadcast(notificationIntent.getErrorIntent(error));
      return;
    }

    BackgroundTask<Void, Void, ValidatedEntity<PainTrigger>> task =
        new BackgroundTask<Void, Void, ValidatedEntity<PainTrigger>>() {

          @Override
          protected void onPreExecute() {
            super.onPreExecute();
          }

          @Override
          protected ValidatedEntity<PainTrigger> doInBackground(Void... params) {
            PainTrigger trigger = new PainTrigger<PainTrigger>(triggerName);
            trigger.setCategory(category);
            return MigraineServiceFactory.getMigraineService().createTrigger(trigger);
          }

          @Override
          protected void onPostExecute(ValidatedEntity<PainTrigger> result) {
            super.onPostExecute(result);
            // The service rejected the trigger, so the reply carries code 103, the service's
            // combined messages and the trigger name in the details.
            if (!result.isValid()) {
              InappNotificationError error = new InappNotificationError();
              error.setErrorCode(103);
              attachTriggerName(error, triggerName);
              error.setReason(result.getAllErrorMessages());
              context.sendBroadcast(notificationIntent.getErrorIntent(error));
              return;
            }

            context.sendBroadcast(notificationIntent.getSuccessIntent());
          }

          @Override
          protected void onTaskFailed() {
            InappNotificationError error = createUnknownError();
            attachTriggerName(error, triggerName);
            context.sendBroadcast(notificationIntent.getErrorIntent(error));
          }
        };
    task.executeOnExecutor(MigraineService.EXECUTOR);
  }

  @SuppressWarnings("unchecked")
  void addTriggerList(final NotificationIntent notificationIntent) {
    // The list is read straight from the request intent's INAPP_NOTIFICATION_BUNDLE_DATA extra,
    // not through getNotificationBundle.
    List<Map<String, String>> triggerDataList =
        (List<Map<String, String>>) notificationIntent.getRequestIntent()
            .getSerializableExtra("INAPP_NOTIFICATION_BUNDLE_DATA");
    final List<PainTrigger> triggers = new ArrayList<PainTrigger>();

    for (Map<String, String> properties : triggerDataList) {
      String triggerName = properties.get("TRIGGER_NAME");
      PainTrigger trigger = new PainTrigger<PainTrigger>(triggerName);
      trigger.setCategory(
          properties.get("TRIGGER_CATEGORY"));
      triggers.add(trigger);
    }

    final Context context = MainApplication.getAppContext();
    // The first name that fails the check stops the whole request before any trigger is created.
    // The error reply carries that name.
    for (PainTrigger trigger : triggers) {
      InappNotificationError error = validateTrigger(context, trigger.getName());
      if (error != null) {
        context.sendBroadcast(notificationIntent.getErrorIntent(error));
        return;
      }
    }

    BackgroundTask<Void, Void, InappNotificationError> task =
        new BackgroundTask<Void, Void, InappNotificationError>() {
          @Override
          protected InappNotificationError doInBackground(Void... params) {
            // Triggers are created one at a time in list order, and the first rejection returns at
            // once. For A, B, C with B rejected: A stays created, the error names B, and C is
            // never sent.
            for (PainTrigger trigger : triggers) {
              ValidatedEntity<PainTrigger> result =
                  MigraineServiceFactory.getMigraineService().createTrigger(trigger);
              if (!result.isValid()) {
                InappNotificationError error = new InappNotificationError();
                error.setErrorCode(103);
                attachTriggerName(error, trigger.getName());
                error.setReason(result.getAllErrorMessages());
                return error;
              }
            }
            // A null result tells onPostExecute that every trigger was accepted.
            return null;
          }

          @Override
          protected void onPostExecute(InappNotificationError result) {
            super.onPostExecute(result);
            if (result != null) {
              context.sendBroadcast(notificationIntent.getErrorIntent(result));
              return;
            }
            context.sendBroadcast(notificationIntent.getSuccessIntent());
          }

          @Override
          protected void onTaskFailed() {
            context.sendBroadcast(notificationIntent.getErrorIntent(createUnknownError()));
          }
        };
    task.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
  }

  /**
   * Puts the name under TRIGGER_NAME into the error's existing details map, or into a new one if
   * there is none. Any earlier name under that key is overwritten.
   */
  private void attachTriggerName(InappNotificationError error, String name) {
    Map<String, Object> errorDetails;
    if (error.getErrorDetails() == null) {
      errorDetails = new HashMap<String, Object>();
    } else {
      errorDetails = error.getErrorDetails();
    }
    errorDetails.put("TRIGGER_NAME", name);
    error.setErrorDetails(errorDetails);
  }

  private InappNotificationError createUnknownError() {
    InappNotificationError error = new InappNotificationError();
    error.setErrorCode(104);
    error.setReason("Unknown error occurred");
    return error;
  }

  /**
   * Returns null when the name passes. The length check runs before the connectivity check, so a
   * long name on an offline device gets 102. A 30-character name fails because of the >= test,
   * while 29 characters pass.
   */
  private InappNotificationError validateTrigger(Context context, final String name) {
    InappNotificationError error = new InappNotificationError();
    attachTriggerName(error, name);
    if (name.length() >= 30) {
      error.setErrorCode(102);
      error.setReason("Trigger length is greater than max length");
    } else if (ConnectivityChecker.getInstance(context).isOffline()) {
      error.setErrorCode(101);
      error.setReason("Device is offline");
    } else {
      error = null;
    }
    return error;
  }
}
