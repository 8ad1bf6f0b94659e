/*
 * Opens the migraine summary screen for the migraine named by the request's CLIENT_ID and reports
 * the outcome to the browser by broadcast. loadMigraineByClientId rejects a null or empty id at
 * once; otherwise an anonymous AsyncTask looks the migraine up on MigraineService.EXECUTOR. The
 * background step returns the event, null, or the exception it caught. onPostExecute then, on the
 * main thread, sends a not-found error, an exception error, or launches the screen and sends
 * success.
 */
package app.bridge.migraine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garbenor.android.common.InappBrowserError;
import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.migraineapp.command.CommandFactory;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.Map;

import app.jsbridge.BridgeUtils;
import app.migraine.wizard.MigraineWizardIntents;
import services.migraine.MigraineEvent;

import utils.StringUtils;

public class MigraineByClientIdCommand extends InappBrowserBase {

    public MigraineByClientIdCommand(Context context, NotificationIntent browserIntent) {
        super(context, browserIntent);
    }

    public void loadMigraineByClientId() {
        Map<String,Object> data = (Map<String, Object>) getBrowserIntent().getNotificationBundle();
        // A value under CLIENT_ID that is not a String would throw ClassCastException here, before
        // any error broadcast.
        final String clientId = data.get("CLIENT_ID") != null ? (String) data.get("CLIENT_ID") : null;

        if (StringUtils.isNullOrEmpty(clientId)) {
            InappBrowserError.ERROR_ID errorId = InappBrowserError.ERROR_ID.ERROR_CLIENT_ID_EMPTY;
            BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), errorId.getInnerErrorId(), errorId.name(), null, null);
            return;
        }

        // The task is raw, so its result is an Object, which allows a failure to come back as an
        // Exception value that onPostExecute can tell apart from a found event.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchMigraineByClientId();
            }

            protected Object fetchMigraineByClientId(Void... params) {
                try {
                    MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                    return migraineService.getMigraineByClientId(clientId);
                }
                catch (Exception e) {
                    // The exception is reported and then returned rather than rethrown, so its
                    // message reaches the caller in the error broadcast.
                    MainApplication.reportException(getContext(), e);
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null result means the service found no migraine for this id and is checked
                // before the type tests; a result of any other type sends no reply.
                if (result == null) {
                    InappBrowserError.ERROR_ID errorId = InappBrowserError.ERROR_ID.ERROR_MIGRAINE_NOT_FOUND;
                    BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), errorId.getInnerErrorId(), errorId.name(), null, null);
                }
                else if (result instanceof Exception) {
                    Exception e = (Exception) result;
                    InappBrowserError.ERROR_ID errorId = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
                    BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), errorId.getInnerErrorId(), errorId.name(),
                            e.getMessage(), null);
                }
                else if (result instanceof MigraineEvent) {
                    MigraineEvent migraine = (MigraineEvent) result;
                    // The summary screen is started before success is broadcast, with extras built
                    // from the loaded event's client id, the WEBVIEW start source and false.
                    CommandFactory.getInstance().createScreenWithExtrasCommand(getContext(),
                            "MigraineSummaryScreen",
                            MigraineWizardIntents.createStartExtras(migraine.getClientId(),
                                    RNMigraineSummaryActivity.StartSource.WEBVIEW, false))
                            .execute();
                    Intent subresultIntent = getBrowserIntent().getSuccessIntent();
                    BridgeUtils.sendBroadcastSuccess(getContext(), subresultIntent);
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR);

    }
}
