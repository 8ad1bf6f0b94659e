package com.garbenor.javax.ws.rs;

/**
 * Client error exception with the HTTP 415 (Unsupported Media Type) status.
 */
public class NotSupportedException extends ClientErrorException {
    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
        super(Response.Status.UNSUPPORTED_MEDIA_TYPE);
    }

    public NotSupportedException(String message) {
        super(message, Response.Status.UNSUPPORTED_MEDIA_TYPE);
    }
}
