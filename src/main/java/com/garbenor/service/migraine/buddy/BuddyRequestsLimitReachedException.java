/*
 * Unprocessable-entity error that carries three integers about a request limit: the limit, its
 * time frame, and the count in the current frame. They are filled through setters after
 * construction and moved through an ErrorSummary under three keys. Both save and load call super
 * first, so the base class's data travels with them.
 */
package com.garbenor.service.migraine.buddy;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.service.common.ErrorSummary;

public class BuddyRequestsLimitReachedException extends UnprocessableEntityException {

	private static final long serialVersionUID = -6827713051647590142L;
	private static final String BUDDY_REQUESTS_LIMIT = "requests-limit";
	private static final String BUDDY_REQUESTS_LIMIT_TIMEFRAME = "requests-limit-timeframe";
	private static final String BUDDY_REQUESTS_COUNT = "requests-count";
	/**
	 * Any counter that is never set stays 0, and saveErrorData writes that 0 as it is.
	 */
	private int requestsLimit;
	private int requestsLimitTimeFrame;
	private int requestsCountInCurrentTimeFrame;

	public BuddyRequestsLimitReachedException() {
	}

	public BuddyRequestsLimitReachedException(String message) {
		super(message);
	}

	public int getRequestsLimit() {
		return requestsLimit;
	}

	public void setRequestsLimit(int requestsLimit) {
		this.requestsLimit = requestsLimit;
	}

	public int getRequestsLimitTimeFrame() {
		return requestsLimitTimeFrame;
	}

	public void setRequestsLimitTimeFrame(int requestsLimitTimeFrame) {
		this.requestsLimitTimeFrame = requestsLimitTimeFrame;
	}

	public int getRequestsCountInCurrentTimeFrame() {
		return requestsCountInCurrentTimeFrame;
	}

	public void setRequestsCountInCurrentTimeFrame(int requestsCountInCurrentTimeFrame) {
		this.requestsCountInCurrentTimeFrame = requestsCountInCurrentTimeFrame;
	}

	@Override
	protected void saveErrorData(ErrorSummary errorSummary) {
		// Calling super first keeps the base class's entries in the same summary next to the three
		// counters.
		super.saveErrorData(errorSummary);

		errorSummary.setData(BUDDY_REQUESTS_LIMIT, requestsLimit);
		errorSummary.setData(BUDDY_REQUESTS_LIMIT_TIMEFRAME, requestsLimitTimeFrame);
		errorSummary.setData(BUDDY_REQUESTS_COUNT, requestsCountInCurrentTimeFrame);
	}

	@Override
	protected void loadErrorData(ErrorSummary errorSummary) {
		super.loadErrorData(errorSummary);

		// Each key is read independently. A missing key leaves its field unchanged (0 on a fresh
		// instance), so a summary holding only some keys restores only those.
		Integer limit = errorSummary.getData(BUDDY_REQUESTS_LIMIT, Integer.class);
		if (limit != null) {
			requestsLimit = limit;
		}
		Integer limitTimeFrame = errorSummary.getData(BUDDY_REQUESTS_LIMIT_TIMEFRAME, Integer.class);
		if (limitTimeFrame != null) {
			requestsLimitTimeFrame = limitTimeFrame;
		}
		Integer count = errorSummary.getData(BUDDY_REQUESTS_COUNT, Integer.class);
		if (count != null) {
			requestsCountInCurrentTimeFrame = count;
		}
	}

}
