package com.garbenor.javax.ws.rs;

/**
 * Client error exception with the HTTP 406 (Not Acceptable) status.
 */
public class NotAcceptableException extends ClientErrorException {
    private static final long serialVersionUID = 1L;

    public NotAcceptableException() {
        super(Response.Status.NOT_ACCEPTABLE);
    }

    public NotAcceptableException(String message) {
        super(message, Response.Status.NOT_ACCEPTABLE);
    }
}
