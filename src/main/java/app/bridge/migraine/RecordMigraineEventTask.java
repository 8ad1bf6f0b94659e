/*
 * Saves a migraine event described by the browser request and reports the outcome to the page. The
 * whole request intent goes to the service on its executor, with no local checks. The result is
 * expected to be a Tuple of a validated event and a "new" flag. onPostExecute separates a null
 * result, an exception, a missing entity, a valid entity and a failed validation, each with its
 * own broadcast.
 */
package app.bridge.migraine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.jsbridge.BridgeUtils;
import app.resources.R;

import com.garbenor.android.common.InappBrowserError;
import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.TranslationUtils;

import java.util.HashMap;

import services.common.Tuple;
import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;

public class RecordMigraineEventTask extends InappBrowserBase {

	public RecordMigraineEventTask(Context context, NotificationIntent browserIntent) {
		super(context, browserIntent);
	}

	public void start() {
		// Parameter checking is left to the service; this task only interprets the ValidatedEntity
		// it returns.
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return MigraineServiceFactory.getMigraineService().recordMigraineEvent(getBrowserIntent());
				} catch (Exception e) {
					MainApplication.reportException(getContext(), e);
					// The exception is logged and then handed to onPostExecute to be sent as
					// ERROR_EXCEPTION with its message.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result == null) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_RESULT_NULL;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
				} else if (result instanceof Exception) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), ((Exception) result).getMessage(), null);
				} else if (result instanceof Tuple) {
					@SuppressWarnings("unchecked")
					Tuple<ValidatedEntity<MigraineEvent>, Boolean> pair = (Tuple<ValidatedEntity<MigraineEvent>, Boolean>) result;
					ValidatedEntity<MigraineEvent> savedEvent = pair.getKey();
					// The flag is passed to the page exactly as the service returned it.
					Boolean isNew = pair.getValue();

					// A Tuple without an entity reuses ERROR_RESULT_NULL but, unlike a null
					// result, carries a localized failure message.
					if (savedEvent == null) {
						InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_RESULT_NULL;
						BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(),
								getContext().getString(R.string.record_migraine_error), null);
					} else if (savedEvent.isValid()) {
						HashMap<String, Object> callbackParams = new HashMap<>();
						// The page gets the saved event's client id as ID.
						callbackParams.put("ID", savedEvent.getEntity().getClientId());
						callbackParams.put("IS_NEW", isNew);
						callbackParams.put("MESSAGE", getContext().getString(R.string.record_migraine_success));
						Intent intent = getBrowserIntent().getSuccessIntent();
						intent.putExtra("CALLBACK_PARAMS", callbackParams);
						BridgeUtils.sendBroadcastSuccess(getContext(), intent);
					} else {
						// On failed validation, the localized message built from the entity's
						// validation state is sent with ERROR_VALIDATION_FAILED.
						String errorMsg = TranslationUtils.getTranslatedTextForMigraine(savedEvent);
						InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_VALIDATION_FAILED;
						BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), errorMsg, null);
					}
				}
			}
		}.executeOnExecutor(MigraineService.EXECUTOR);
	}

}
