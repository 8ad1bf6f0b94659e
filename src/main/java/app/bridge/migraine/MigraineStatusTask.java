/*
 * Reports on the most recent migraine event, either as a yes/no "migraine in progress" flag or as
 * the event itself. start only hands the context, request and flag to a static loader and runs it
 * on the migraine service's executor. The loader's doInBackground returns the last event, null, or
 * a caught exception. Its onPostExecute maps each case to an error or success broadcast.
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

import services.migraine.MigraineEvent;

public class MigraineStatusTask extends InappBrowserBase {

	/**
	 * Chooses the payload: true sends only IS_HAVING_MIGRAINE, false sends the event in an EVENTS
	 * list.
	 */
	private final boolean activeOnly;

	public MigraineStatusTask(Context context, NotificationIntent browserIntent, boolean activeOnly) {
		super(context, browserIntent);
		this.activeOnly = activeOnly;
	}

	public void start() {
		new LastMigraineLoader(getContext(), getBrowserIntent(), activeOnly).executeOnExecutor(MigraineService.EXECUTOR);
	}

	/**
	 * Loads the most recent event
	 */
	private static class LastMigraineLoader extends AsyncTask<Void, Void, Object> {

		/**
		 * Being a static nested class, the loader keeps its own copies of what it needs instead of
		 * an implicit reference to the outer task.
		 */
		private final Context context;
		private final boolean activeOnly;
		private final NotificationIntent request;

		public LastMigraineLoader(Context context, NotificationIntent request, boolean activeOnly) {
			this.context = context;
			this.request = request;
			this.activeOnly = activeOnly;
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				return MigraineServiceFactory.getMigraineService().getLastMigraine();
			} catch (Exception e) {
				MainApplication.reportException(context, e);
				// Returning the exception lets onPostExecute, on the main thread, send it as an
				// ERROR_EXCEPTION broadcast.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// No last event at all is reported as not found in both modes, including activeOnly.
			if (result == null) {
				InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_MIGRAINE_NOT_FOUND;
				BridgeUtils.sendBroadcastError(context, request, id.getInnerErrorId(), id.name(), null, null);
				return;
			} else if (result instanceof Exception) {
				InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
				BridgeUtils.sendBroadcastError(context, request, id.getInnerErrorId(), id.name(), ((Exception) result).getMessage(), null);
				return;
			} else if (result instanceof MigraineEvent) {
				MigraineEvent lastEvent = (MigraineEvent) result;

				Intent intent = request.getSuccessIntent();
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (activeOnly) {
					// An event with no end time counts as ongoing; for example, a started but
					// unfinished event gives true, while an event with any end time gives false.
					params.put("IS_HAVING_MIGRAINE", lastEvent.getEndTime() == null);
				} else {
					List<MigraineEvent> migraines = new ArrayList<>();
					migraines.add(lastEvent);
					params.put("EVENTS", migraines);
				}
				intent.putExtra("CALLBACK_PARAMS", params);
				BridgeUtils.sendBroadcastSuccess(context, intent);
			}
		}
	}

}
