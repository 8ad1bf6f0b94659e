/*
 * Unprocessable-entity error carrying a list of buddy ids. The list goes into an ErrorSummary
 * under one key after the base data and is rebuilt as Longs on load.
 */
package com.garbenor.service.migraine.buddy;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.service.common.ErrorSummary;

import java.util.ArrayList;
import java.util.List;

public class UnknownBuddiesException extends UnprocessableEntityException {

	private static final String BUDDIES_IDS_KEY = "BUDDIES_IDS";

	private static final long serialVersionUID = -3515366706982766902L;
	private List<Long> unknownBuddiesIds;

	public UnknownBuddiesException() {
	}

	/**
	 * Uses no message; the ids are the only payload.
	 */
	public UnknownBuddiesException(List<Long> unknownBuddiesIds) {
		super();
		this.unknownBuddiesIds = unknownBuddiesIds;
	}

	public UnknownBuddiesException(List<Long> unknownBuddiesIds, String message) {
		super(message);
		this.unknownBuddiesIds = unknownBuddiesIds;
	}

	public List<Long> getUnknownBuddiesIds() {
		return unknownBuddiesIds;
	}

	public void setUnknownBuddiesIds(List<Long> unknownBuddiesIds) {
		this.unknownBuddiesIds = unknownBuddiesIds;
	}

	@Override
	protected void saveErrorData(ErrorSummary errorSummary) {
		super.saveErrorData(errorSummary);

		// The list is stored as given and may be null.
		errorSummary.setData(BUDDIES_IDS_KEY, unknownBuddiesIds);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadErrorData(ErrorSummary errorSummary) {
		super.loadErrorData(errorSummary);

		// Entries are widened through Number so that ids stored as Integer, such as 5, come back
		// as 5L. A missing key leaves the current list untouched, which is null after the no-arg
		// constructor.
		List<Number> data = (List<Number>) errorSummary.getData(BUDDIES_IDS_KEY, List.class);
		if (data != null) {
			unknownBuddiesIds = new ArrayList<Long>();
			for (Number n : data) {
				unknownBuddiesIds.add(n.longValue());
			}
		}
	}
}
