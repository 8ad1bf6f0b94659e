/*
 * Answers a browser request for frequency-ranked entries of one model type, such as symptoms or
 * medications, by querying the migraine service off the main thread and broadcasting the rows
 * back. handleFrequentNpcRequest reads the flags, limit and type name from the intent's payload,
 * then resolves the name to a class with classForType. If no class is found it broadcasts an error
 * and stops; otherwise it starts FrequentNpcTask on MigraineService.EXECUTOR. The task converts
 * each returned row to a map of strings and, when all items were requested, moves rows whose name
 * is one of the type's "none" names to the front, using isNoneName through checkNoneName. A
 * timeout produces an error broadcast instead of the data.
 */
package app.bridge.migraine;

import android.content.Context;
import android.content.Intent;

import com.garbenor.android.common.InappBrowserError;
import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.migraineapp.util.TimeoutAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.jsbridge.BridgeUtils;
import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.NamedPatientCustomizableType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.Symptom;

/**
 * Will get frequently used NPCs
 * E.g. Most frequent symptoms, most frequent medication, etc
 */
public class FrequentNpcCommand extends InappBrowserBase {

    public FrequentNpcCommand(Context context, NotificationIntent browserIntent) {
        super(context, browserIntent);
    }

    /**
     * The flags and limit are read with true, false and 0 given as their fallback values, while
     * NPC_NAME is read directly and may be null, which classForType turns into a null class.
     */
    public void handleFrequentNpcRequest() {
        Map<String,Object> frequentNpc = (Map<String, Object>) getBrowserIntent().getNotificationBundle();
        boolean isMostFrequent = BridgeUtils.safeGetBooleanFromPayload(getContext(), frequentNpc, "NPC_GET_MOST_FREQUENT", true);
        boolean isGetAllItems = BridgeUtils.safeGetBooleanFromPayload(getContext(), frequentNpc, "NPC_GET_ALL_ITEMS", false);
        int limit = BridgeUtils.safeGetIntegerFromPayload(getContext(), frequentNpc, "NPC_LIMIT", 0);
        String npcName = (String)frequentNpc.get("NPC_NAME");
        Class npcClass = classForType(npcName);
        // A name that maps to no class ends the request here with an error broadcast, and no
        // background task is started.
        if (npcClass == null) {
            BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), invalidNameError(npcName).getErrorCode(),
                    invalidNameError(npcName).getErrorName(), null, null);
            return;
        }

        new FrequentNpcTask(getContext(), getBrowserIntent(), isMostFrequent, isGetAllItems, limit, npcClass)
                .executeOnExecutor(MigraineService.EXECUTOR);

    }

    /**
     * Builds an error with code 101 that records the rejected name under NPC_NAME in its details.
     */
    private InappBrowserError invalidNameError(String npcName) {
        Map<String,String> details = new HashMap<String, String>();
        details.put("NPC_NAME", npcName);
        InappBrowserError error = new InappBrowserError();
        error.setErrorDetails(details);
        error.setErrorCode(101);
        error.setReason("Name field is invalid");
        return error;
    }

    /**
     * DAILY_PAIN_TRIGGER is mapped explicitly, and every other name must match a
     * NamedPatientCustomizableType constant exactly; for example "SYMPTOM" resolves to that
     * constant's supported class, while "symptom" or null returns null.
     */
    private Class classForType(String name) {
        if ("DAILY_PAIN_TRIGGER".equals(name)) {
            return DailyPainTrigger.class;
        } else {
            try {
                // valueOf matches a constant name exactly and is case-sensitive. Any other string,
                // or a missing name, yields null.
                NamedPatientCustomizableType customizableType = NamedPatientCustomizableType.valueOf(name);
                return customizableType.getSupportedClass();
            } catch (IllegalArgumentException | NullPointerException e) {
                return null;
            }
        }
    }

    /**
     * Carries the parsed request values and the intent used for replies from the main thread into
     * the background query; each field is set once in the constructor.
     */
    private class FrequentNpcTask extends TimeoutAsyncTask<Void, Void, List<Map<String, Object>>> {

        private final Context context;
        private final NotificationIntent receiver;
        private final boolean allItems;
        private final boolean mostFrequent;
        private final Class npcClass;
        private final int limit;

        public FrequentNpcTask(Context context, NotificationIntent receiver, boolean isMostFrequent, boolean isGetAllItems, int limit, Class npcClass) {
            this.context = context;
            this.receiver = receiver;
            this.allItems = isGetAllItems;
            this.mostFrequent = isMostFrequent;
            this.npcClass = npcClass;
            this.limit = limit;
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            // Runs on the executor thread, and the flags and limit are passed through unchanged,
            // so the service alone decides the ranking and how a limit of 0 is treated.
            MigraineService service = MigraineServiceFactory.getMigraineService();
            return service.findFrequentNPC(npcClass, mostFrequent, allItems, limit);
        }

        @Override
        protected void onTimeout() {
            InappBrowserError.ERROR_ID errorId = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
            BridgeUtils.sendBroadcastError(context, receiver, errorId.getInnerErrorId(), errorId.name(),
                    "Unknown error occurred", null);
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);

                // Every row is expected to hold ID, NAME and FREQUENCY, and each value is sent as
                // its toString form, so a frequency of 3 goes out as "3".
                List<Map<String, String>> data = new ArrayList<>(result.size());
                for (Map<String, Object> row : result) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ID", row.get("ID").toString());
                    map.put("NAME", row.get("NAME").toString());
                    map.put("FREQUENCY", row.get("FREQUENCY").toString());

                    // Only when all items were requested is a none-name row inserted at index 0,
                    // so with two such rows the later one ends up first; in every other case the
                    // service's order is kept.
                    if (allItems && checkNoneName(FrequentNpcCommand.this, npcClass, (String) row.get("NAME"))) {
                        data.add(0, map);
                    }
                    else {
                        data.add(map);
                    }
                }

                // The string rows are placed under DATA inside CALLBACK_PARAMS on the success
                // intent before it is broadcast.
                HashMap<String, Object> callbackParams = new HashMap<>();
                callbackParams.put("DATA", data);
                Intent subresultIntent = receiver.getSuccessIntent();
                subresultIntent.putExtra("CALLBACK_PARAMS", callbackParams);
            BridgeUtils.sendBroadcastSuccess(context, subresultIntent);

        }
    }

    /**
     *
     * @return true if name is one of the none names of the given supported type
     */
    private boolean isNoneName(Class npcClass, String name) {
        // Compares npcClass by identity against each type's supported class; a class matching none
        // of them leaves noneNames null, so the method returns false.
        String[] noneNames = null;
        
        if (npcClass == NamedPatientCustomizableType.PAIN_TRIGGER.getSupportedClass()) {
            noneNames = PainTrigger.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.MEDICATION.getSupportedClass()) {
            noneNames = Medication.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.PAIN_RELIEF_ACTION.getSupportedClass()) {
            noneNames = PainReliefAction.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.PATIENT_ACTIVITY.getSupportedClass()) {
            noneNames = PatientActivity.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.SYMPTOM.getSupportedClass()) {
            noneNames = Symptom.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.PATIENT_AURA.getSupportedClass()) {
            noneNames = PatientAura.NONE_NAMES;
        }
        else if (npcClass == NamedPatientCustomizableType.ATTACK_TYPE.getSupportedClass()) {
            noneNames = AttackType.NONE_NAMES;
        }

        // Membership uses equals, so the match is exact and case-sensitive, and a null name
        // matches only a null entry.
        return noneNames != null && Arrays.asList(noneNames).contains(name);

    }

    /**
     * Static entry point that lets the inner task call isNoneName with the outer command passed
     * explicitly.
     */
    static boolean checkNoneName(FrequentNpcCommand command, Class npcClass, String name) {
        return command.isNoneName(npcClass, name);
    }

}
