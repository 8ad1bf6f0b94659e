/*
 * Answers a broadcast asking for a frequency ranking of named patient customizables of one kind.
 * The name, flag and limit are read from the payload, and the name is mapped to a class; an
 * unknown name is answered at once with an error. Otherwise findFrequentNPC runs on
 * MigraineService.EXECUTOR. Its tuples go back in the success intent's CALLBACK_PARAMS as a list
 * of name/value string maps.
 */
package com.garbenor.migraineapp.notifications.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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

import services.common.Tuple;
import services.migraine.DailyPainTrigger;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableType;

public class FindTopNamedPatientCustomizableBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent extraIntent) {
    final NotificationIntent notificationIntent = new NotificationIntent(extraIntent);
    @SuppressWarnings("unchecked")
    Map<String, String> properties = (Map<String, String>) notificationIntent.getNotificationBundle();
    // A missing flag defaults to true. Any present value other than "true", ignoring case, parses
    // as false under Boolean.valueOf.
    final boolean masFrequent =
        properties.get("NPC_GET_MOST_FREQUENT") != null
            ? Boolean.valueOf(properties.get("NPC_GET_MOST_FREQUENT")) : true;
    // A missing limit defaults to 0. A non-numeric value makes Integer.valueOf throw
    // NumberFormatException here, before any reply is sent.
    final int limit =
        properties.get("NPC_LIMIT") != null ? Integer.valueOf(properties.get("NPC_LIMIT"))
            : 0;
    final String name = properties.get("NPC_NAME");

    final Class<? extends NamedPatientCustomizable> classType = resolveCustomizableClass(name);
    // A missing or unrecognised name ends the request with error 101, and no service call is made.
    if (classType == null) {
      context.sendBroadcast(notificationIntent.getErrorIntent(createInvalidNameError(name)));
      return;
    }
    BackgroundTask<Void, Void, List<Tuple<String, Integer>>> task =
        new BackgroundTask<Void, Void, List<Tuple<String, Integer>>>() {

          @Override
          protected List<Tuple<String, Integer>> doInBackground(Void... params) {
            return MigraineServiceFactory.getMigraineService().findFrequentNPC(classType,
                masFrequent, limit);
          }

          @Override
          protected void onPostExecute(List<Tuple<String, Integer>> result) {
            super.onPostExecute(result);
            // Each tuple becomes one map. For example Tuple("Stress", 4) becomes name=Stress,
            // value=4, with the integer written as a decimal string.
            List<Map<String, String>> NPCs = new ArrayList<Map<String, String>>(result.size());
            for (Tuple<String, Integer> namedNPC : result) {
              Map<String, String> NPCData = new HashMap<String, String>();
              NPCData.put("name", namedNPC.getKey());
              NPCData.put("value", String.valueOf(namedNPC.getValue()));
              NPCs.add(NPCData);
            }
            Map<String, List<Map<String, String>>> callBackParams =
                new HashMap<String, List<Map<String, String>>>();
            callBackParams.put("NPCs", NPCs);
            Intent intent = notificationIntent.getSuccessIntent();
            // The cast picks the Serializable overload of putExtra, which HashMap satisfies.
            intent.putExtra("CALLBACK_PARAMS", (Serializable) callBackParams);
            context.sendBroadcast(intent);
          }

          @Override
          protected void onTaskFailed() {
            InappNotificationError error = createUnknownError();
            context.sendBroadcast(notificationIntent.getErrorIntent(error));
          }
        };
    task.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
  }

  private InappNotificationError createUnknownError() {
    InappNotificationError error = new InappNotificationError();
    error.setErrorCode(104);
    error.setReason("Unknown error occurred");
    return error;
  }

  /**
   * DAILY_PAIN_TRIGGER is matched before the enum lookup. A null key returns null without calling
   * valueOf. A key that is not an exact, case-sensitive enum constant makes valueOf throw, and
   * that exception is swallowed, so the method also returns null.
   */
  private Class<? extends NamedPatientCustomizable> resolveCustomizableClass(String key) {
    Class<? extends NamedPatientCustomizable> classType = null;
    if ("DAILY_PAIN_TRIGGER".equals(key)) {
      classType = DailyPainTrigger.class;
    } else if (key != null) {
      try {
        NamedPatientCustomizableType npct = NamedPatientCustomizableType.valueOf(key);
        classType = npct.getSupportedClass();
      } catch (IllegalArgumentException e) {}
    }
    return classType;
  }

  /**
   * Builds error 101 and puts the rejected name into the details under NPC_NAME.
   */
  private InappNotificationError createInvalidNameError(String name) {
    Map<String, Object> errorDetails = new HashMap<String, Object>();
    errorDetails.put("NPC_NAME", name);
    InappNotificationError error = new InappNotificationError();
    error.setErrorDetails(errorDetails);
    error.setErrorCode(101);
    error.setReason("Name field is invalid");
    return error;
  }
}
