package com.garbenor.javax.ws.rs;

/**
 * HTTP 405 (Method Not Allowed) client error exception.
 *
 */
public class NotAllowedException extends ClientErrorException {
	private static final long serialVersionUID = -586776054369626119L;

	/**
	 * Every constructor fixes the status to 405; only the message and cause vary.
	 */
	public NotAllowedException() {
		super(Response.Status.METHOD_NOT_ALLOWED);
	}

	/**
	 * Construct a new HTTP {@code 405 (Method Not Allowed)} client error
	 * exception.
	 *
	 * @param message The exception message describing the error.
	 */
	public NotAllowedException(String message) {
		super(message, Response.Status.METHOD_NOT_ALLOWED);
	}

	public NotAllowedException(Throwable cause) {
		super(Response.Status.METHOD_NOT_ALLOWED, cause);
	}

	/**
	 * Construct a new HTTP {@code 405 (Method Not Allowed)} client error
	 * exception.
	 *
	 * @param message The exception message describing the error.
	 * @param cause The underlying cause of the exception.
	 */
	public NotAllowedException(String message, Throwable cause) {
		super(message, Response.Status.METHOD_NOT_ALLOWED, cause);
	}

}
