/*
 * Carries the buddy request limit, the length of its time frame and the number of requests already
 * counted as extra data on an unprocessable-entity error. saveErrorData writes all three values
 * into an ErrorSummary under fixed keys, and loadErrorData reads them back from the same keys, so
 * a save followed by a load restores them. Both first call the parent version, so the inherited
 * error data is handled as well.
 */
package services.migraine.buddy;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;

import services.common.ErrorSummary;

/**
 * Raised when a user has reached the limit of buddy requests for the current time frame.
 */
public class BuddyRequestsLimitReachedException extends UnprocessableEntityException {

    private static final long serialVersionUID = -6827713051647590142L;
    
	/**
	 * These keys must be the same in saveErrorData and loadErrorData; renaming one breaks the
	 * round trip.
	 */
	private static final String BUDDY_REQUESTS_LIMIT = "requests-limit";
	private static final String BUDDY_REQUESTS_LIMIT_TIMEFRAME = "requests-limit-timeframe";
	private static final String BUDDY_REQUESTS_COUNT = "requests-count";

	private int requestsLimit;
	private int requestsLimitTimeFrame;
	private int requestsCountInCurrentTimeFrame;
	
	public BuddyRequestsLimitReachedException() {
	}

	public BuddyRequestsLimitReachedException(String message) {
		super(message);
	}
	
	public int getRequestsCountInCurrentTimeFrame() {
		return requestsCountInCurrentTimeFrame;
	}
	
	public int getRequestsLimit() {
		return requestsLimit;
	}
	
	public int getRequestsLimitTimeFrame() {
		return requestsLimitTimeFrame;
	}

	@Override
	protected void loadErrorData(ErrorSummary errorSummary) {
		super.loadErrorData(errorSummary);
		// When getData returns null, the field keeps its current value, which is 0 for a freshly
		// built exception.
		Integer requestsLimitData = errorSummary.getData(BUDDY_REQUESTS_LIMIT, Integer.class);
		if (requestsLimitData != null) {
			this.requestsLimit = requestsLimitData;
		}
		Integer requestsLimitTimeFrameData = errorSummary.getData(BUDDY_REQUESTS_LIMIT_TIMEFRAME, Integer.class);
		if (requestsLimitTimeFrameData != null) {
			this.requestsLimitTimeFrame = requestsLimitTimeFrameData;
		}
		Integer requestsCountData = errorSummary.getData(BUDDY_REQUESTS_COUNT, Integer.class);
		if (requestsCountData != null) {
			this.requestsCountInCurrentTimeFrame = requestsCountData;
		}
		
	}

	@Override
	protected void saveErrorData(ErrorSummary errorSummary) {
		super.saveErrorData(errorSummary);
		// All three ints are written every time, so a field that was never set is saved as 0.
		errorSummary.setData(BUDDY_REQUESTS_LIMIT, requestsLimit);
		errorSummary.setData(BUDDY_REQUESTS_LIMIT_TIMEFRAME, requestsLimitTimeFrame);
		errorSummary.setData(BUDDY_REQUESTS_COUNT, requestsCountInCurrentTimeFrame);
	}

	public void setRequestsCountInCurrentTimeFrame(int requestsCountInCurrentTimeFrame) {
		this.requestsCountInCurrentTimeFrame = requestsCountInCurrentTimeFrame;
	}

	public void setRequestsLimit(int requestsLimit) {
		this.requestsLimit = requestsLimit;
	}

	public void setRequestsLimitTimeFrame(int requestsLimitTimeFrame) {
		this.requestsLimitTimeFrame = requestsLimitTimeFrame;
	}

	
	
}
