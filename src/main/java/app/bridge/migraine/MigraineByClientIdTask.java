/*
 * Looks up one migraine event by a client id taken from the browser request and broadcasts the
 * outcome back to the in-app browser bridge. start checks the id on the calling thread, then runs
 * the service lookup on the migraine service's executor. doInBackground yields the event, null, or
 * the caught exception as a plain Object. onPostExecute turns each of these into an error or
 * success broadcast.
 */
package app.bridge.migraine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.jsbridge.BridgeUtils;

import com.garbenor.android.common.InappBrowserError;
import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import services.migraine.MigraineEvent;

import utils.StringUtils;

public class MigraineByClientIdTask extends InappBrowserBase {

	public MigraineByClientIdTask(Context context, NotificationIntent browserIntent) {
		super(context, browserIntent);
	}

	public void start() {
		Map<String, Object> requestParams = (Map<String, Object>) getBrowserIntent().getNotificationBundle();
		// A missing key gives null here; a present value must be a String or the cast throws.
		final String clientId = requestParams.get("CLIENT_ID") != null ? (String) requestParams.get("CLIENT_ID") : null;

		// A missing or empty id is rejected before any background work starts, so the service is
		// never called with it.
		if (StringUtils.isNullOrEmpty(clientId)) {
			InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_CLIENT_ID_EMPTY;
			BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
			return;
		}

		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return MigraineServiceFactory.getMigraineService().getMigraineByClientId(clientId);
				} catch (Exception e) {
					MainApplication.reportException(getContext(), e);
					// The exception is returned rather than thrown so that onPostExecute can
					// report it to the page after it has been logged.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// A null result means the service found no event for this id.
				if (result == null) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_MIGRAINE_NOT_FOUND;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
				} else if (result instanceof Exception) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), ((Exception) result).getMessage(), null);
				} else if (result instanceof MigraineEvent) {
					List<MigraineEvent> migraines = new ArrayList<>();
					migraines.add((MigraineEvent) result);

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("EVENTS", migraines);
					Intent intent = getBrowserIntent().getSuccessIntent();
					intent.putExtra("CALLBACK_PARAMS", params);
					BridgeUtils.sendBroadcastSuccess(getContext(), intent);
				}
			}
		}.executeOnExecutor(MigraineService.EXECUTOR);

	}

}
