package com.garbenor.javax.ws.rs;

/**
 * A common super class of all server error web application exceptions.
 *
 */
public class ServerErrorException extends WebApplicationException {

	private static final long serialVersionUID = 4730895276505569556L;

	/**
     * Create a HTTP 500 (Internal Server Error) response exception.
     *
     * @deprecated Use {@link #ServerErrorException(Response.Status)}
     * with {@link Response.Status#INTERNAL_SERVER_ERROR} value instead.
     */
    @Deprecated
    public ServerErrorException() {
        // Falls back to 500.
        this(Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * Create a server error response exception.
     *
     * @param status the server error response status.
     */
    public ServerErrorException(Response.Status status) {
        // The cast selects the cause-taking super constructor, here with no cause. Every
        // constructor checks its status against the server error family.
        super((Throwable) null, validate(status, Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the server error response status.
     */
    public ServerErrorException(String message, Response.Status status) {
        // Message forms pass a null cause.
        super(message, null, validate(status, Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception.
     *
     * @param status the server error response status code.
     */
    public ServerErrorException(int status) {
        // Int codes are first mapped to a Status, then checked the same way as the enum form.
        super((Throwable) null, validate(Response.Status.fromStatusCode(status), Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the server error response status code.
     */
    public ServerErrorException(String message, int status) {
        super(message, null, validate(Response.Status.fromStatusCode(status), Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception.
     *
     * @param status the server error response status.
     * @param cause the underlying cause of the exception.
     */
    public ServerErrorException(Response.Status status, Throwable cause) {
        super(cause, validate(status, Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the server error response status.
     * @param cause the underlying cause of the exception.
     */
    public ServerErrorException(String message, Response.Status status, Throwable cause) {
        super(message, cause, validate(status, Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception.
     *
     * @param status the server error response status code.
     * @param cause the underlying cause of the exception.
     */
    public ServerErrorException(int status, Throwable cause) {
        super(cause, validate(Response.Status.fromStatusCode(status), Response.Status.Family.SERVER_ERROR));
    }

    /**
     * Create a server error response exception with a message.
     *
     * @param message a message string associated with the exception.
     * @param status the server error response status code.
     * @param cause the underlying cause of the exception.
     */
    public ServerErrorException(String message, int status, Throwable cause) {
        super(message, cause, validate(Response.Status.fromStatusCode(status), Response.Status.Family.SERVER_ERROR));
    }

}
