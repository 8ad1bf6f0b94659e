package com.garbenor.javax.ws.rs;

/**
 * A common super class of all client error (HTTP status code in the range 400
 * to 499) web application exceptions.
 *
 */
public class ClientErrorException extends WebApplicationException {

	private static final long serialVersionUID = -4101970664444907990L;

	/**
     * Create a HTTP 417 (Expectation Failed) client error exception.
     *
     * @deprecated Use {@link #ClientErrorException(Response.Status)}
     * with {@link Response.Status#EXPECTATION_FAILED} value instead.
     */
    @Deprecated
    public ClientErrorException() {
        // Falls back to 417.
        this(Response.Status.EXPECTATION_FAILED);
    }

    /**
     * Create a client error exception.
     *
     * @param status the client error response status.
     */
    public ClientErrorException(Response.Status status) {
        // The cast selects the cause-taking super constructor, here with no cause. Every
        // constructor checks its status against the client error family.
        super((Throwable) null, validate(status, Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the client error response status.
     */
    public ClientErrorException(String message, Response.Status status) {
        // Message forms pass a null cause.
        super(message, null, validate(status, Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception.
     *
     * @param status the client error response status code.
     */
    public ClientErrorException(int status) {
        // Int codes are first mapped to a Status, then checked the same way as the enum form.
        super((Throwable) null, validate(Response.Status.fromStatusCode(status), Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the client error response status code.
     */
    public ClientErrorException(String message, int status) {
        super(message, null, validate(Response.Status.fromStatusCode(status), Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception.
     *
     * @param status the client error response status.
     * @param cause the underlying cause of the exception.
     */
    public ClientErrorException(Response.Status status, Throwable cause) {
        super(cause, validate(status, Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the client error response status.
     * @param cause the underlying cause of the exception.
     */
    public ClientErrorException(String message, Response.Status status, Throwable cause) {
        super(message, cause, validate(status, Response.Status.Family.CLIENT_ERROR));
    }

    /**
     * Create a client error exception.
     *
     * @param status the client error response status code.
     * @param cause the underlying cause of the exception.
     */
	public ClientErrorException(int status, Throwable cause) {
		super(cause, validate(Response.Status.fromStatusCode(status), Response.Status.Family.CLIENT_ERROR));
	}

    /**
     * Create a client error exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the client error response status code.
     * @param cause the underlying cause of the exception.
     */
	public ClientErrorException(String message, int status, Throwable cause) {
		super(message, cause, validate(Response.Status.fromStatusCode(status), Response.Status.Family.CLIENT_ERROR));
	}

}
