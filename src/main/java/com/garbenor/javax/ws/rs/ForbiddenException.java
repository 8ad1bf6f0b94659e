package com.garbenor.javax.ws.rs;

import services.common.ErrorSummary;

/**
 * Client error exception with the HTTP 403 (Forbidden) status.
 *
 */
public class ForbiddenException extends ClientErrorException {
	private static final long serialVersionUID = -2740045367479165061L;

	/**
	 * Optional; null when not given.
	 */
	private Long userId;

	/**
	 * Create an HTTP 403 client error exception.
	 */
	public ForbiddenException() {
		// The no-cause and message forms delegate to the three-argument constructor, with null for
		// the missing parts.
		this(null, null, null);
	}

	/**
	 * Create an HTTP 403 client error exception with a message.
	 *
	 * @param message a message string associated with the exception.
	 */
	public ForbiddenException(String message) {
		this(null, message, null);
	}

	/**
	 * Create an HTTP 403 client error exception with a user ID and a message.
	 *
	 * @param userId The ID of the user that triggered this exception.
	 * @param message a message string associated with the exception.
	 */
	public ForbiddenException(Long userId, String message) {
		this(userId, message, null);
	}

	/**
	 * Create an HTTP 403 client error exception.
	 *
	 * @param cause the underlying cause of the exception.
	 */
	public ForbiddenException(Throwable cause) {
		super(Response.Status.FORBIDDEN, cause);
		// Set explicitly because this form skips the three-argument constructor.
		this.userId = null;
	}

	/**
	 * Create an HTTP 403 client error exception with a message.
	 *
	 * @param message a message string associated with the exception.
	 * @param cause the underlying cause of the exception.
	 */
	public ForbiddenException(String message, Throwable cause) {
		this(null, message, cause);
	}

	/**
	 * Create an HTTP 403 client error exception with a user ID and a message.
	 *
	 * @param userId The ID of the user that triggered this exception.
	 * @param message a message string associated with the exception.
	 * @param cause the underlying cause of the exception.
	 */
	public ForbiddenException(Long userId, String message, Throwable cause) {
		super(message, Response.Status.FORBIDDEN, cause);
		this.userId = userId;
	}

	/**
	 * @return The ID of the user that triggered this exception, or {@code null}
	 * 			if none was specified
	 */
	public Long getUserId() {
		return userId;
	}

	@Override
	protected void loadErrorData(ErrorSummary summary) {
		super.loadErrorData(summary);
		// Read as Number so any numeric type stored under the key becomes a long. A missing key
		// keeps the current ID.
		Number userId = summary.getData("userId", Number.class);
		if (userId != null) {
			this.userId = userId.longValue();
		}
	}

	@Override
	protected void saveErrorData(ErrorSummary summary) {
		super.saveErrorData(summary);
		// Written even when null.
		summary.setData("userId", userId);
	}

}
