package com.garbenor.javax.ws.rs;

/**
 * Client error exception with the HTTP 404 (Not Found) status.
 */
public class NotFoundException extends ClientErrorException {
    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        super(Response.Status.NOT_FOUND);
    }

    public NotFoundException(String message) {
        super(message, Response.Status.NOT_FOUND);
    }
}
