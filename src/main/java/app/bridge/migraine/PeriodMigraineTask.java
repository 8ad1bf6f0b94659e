/*
 * Lists the migraine events within a date range given by the browser request, returning either
 * bare client ids or the full events. start reads FROM_DATE, TO_DATE and FETCH_FULL_INFO, and
 * rejects missing dates or a reversed range on the calling thread. It then queries the service on
 * its executor. onPostExecute maps an exception, an empty result, or the events to the matching
 * broadcast.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import services.migraine.MigraineEvent;

import utils.DateUtils2;

public class PeriodMigraineTask extends InappBrowserBase {

	public PeriodMigraineTask(Context context, NotificationIntent browserIntent) {
		super(context, browserIntent);
	}

	public void start() {
		Map<String, Object> requestParams = (Map<String, Object>) getBrowserIntent().getNotificationBundle();
		// Dates arrive as epoch milliseconds; the page's JSON numbers come as Double.
		final Long fromDate = requestParams.get("FROM_DATE") != null ? ((Number) requestParams.get("FROM_DATE")).longValue() : null;
		final Long toDate = requestParams.get("TO_DATE") != null ? ((Number) requestParams.get("TO_DATE")).longValue() : null;
		// When the key is absent the compact, id-only list is returned.
		final boolean fetchFullInfo = requestParams.get("FETCH_FULL_INFO") != null ? (Boolean) requestParams.get("FETCH_FULL_INFO") : false;

		// Check null
		if (fromDate == null || toDate == null) {
			InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_DATE_NULL;
			BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
			return;
		}

		// Create calendars
		final Calendar fromCalendar = Calendar.getInstance();
		// Calendar.getInstance uses the device's default time zone, so the day boundaries computed
		// later follow that zone.
		fromCalendar.setTimeInMillis(fromDate);

		final Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTimeInMillis(toDate);
		
		// Check if from is after to
		if (fromCalendar.after(toCalendar)) {
			InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_INVALID_DATE_PERIOD;
			BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
			return;
		}
		
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					// The day-bound conversion runs inside the try, so a failure there is reported
					// the same way as a failed query.
					Date from = DateUtils2.getStartTimeOfDayForADate(fromCalendar).getTime();
					Date to = DateUtils2.getEndTimeOfDayForADate(toCalendar).getTime();
					// load the events
					return MigraineServiceFactory.getMigraineService().findMigrainesInPeriod(from, to, true);
				} catch (Exception e) {
					MainApplication.reportException(getContext(), e);
					return e;
				}

			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// This must come first because the cast below assumes the result is a List.
				if (result instanceof Exception) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_EXCEPTION;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), ((Exception) result).getMessage(), null);
					return;
				}

				List<MigraineEvent> resultEvents = (List<MigraineEvent>) result;

				// Check if null or empty
				if (resultEvents == null || resultEvents.isEmpty()) {
					InappBrowserError.ERROR_ID id = InappBrowserError.ERROR_ID.ERROR_MIGRAINE_NOT_FOUND;
					BridgeUtils.sendBroadcastError(getContext(), getBrowserIntent(), id.getInnerErrorId(), id.name(), null, null);
					return;
				}


				HashMap<String, Object> callbackParams = new HashMap<String, Object>();

				// In compact form each event becomes a one-key map holding its clientId; three
				// events yield three such maps.
				if (!fetchFullInfo) {
					List<Map<String, Object>> events = new ArrayList<>();
					for (MigraineEvent event : resultEvents) {
						Map<String, Object> eventMap = new HashMap<String, Object>();
						eventMap.put("clientId", event.getClientId());
						events.add(eventMap);
					}
					callbackParams.put("EVENTS", events);
				} else {
					// In full form the service's list itself is sent unchanged.
					callbackParams.put("EVENTS", result);
				}

				// Now we can send result
				Intent intent = getBrowserIntent().getSuccessIntent();
				// The success intent comes from the request, so the reply is routed back to the
				// caller that asked.
				intent.putExtra("CALLBACK_PARAMS", callbackParams);
				BridgeUtils.sendBroadcastSuccess(getContext(), intent);
			}
		}.executeOnExecutor(MigraineService.EXECUTOR);

	}

}
