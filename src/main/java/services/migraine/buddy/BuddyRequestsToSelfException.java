/*
 * Marks a buddy request aimed at the requester as an unprocessable-entity error, with no data
 * beyond what the parent class saves and loads; its two overrides only call the parent.
 */
package services.migraine.buddy;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;

import services.common.ErrorSummary;

/**
 * Raised when a user tries to send a buddy request to self.
 */
public class BuddyRequestsToSelfException extends UnprocessableEntityException {

    private static final long serialVersionUID = -3687853123985645893L;

	public BuddyRequestsToSelfException() {
	}

	public BuddyRequestsToSelfException(String message) {
		super(message);
	}

	@Override
	protected void loadErrorData(ErrorSummary errorSummary) {
		super.loadErrorData(errorSummary);
	}

	@Override
	protected void saveErrorData(ErrorSummary errorSummary) {
		super.saveErrorData(errorSummary);
	}
}
