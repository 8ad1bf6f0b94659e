package com.garbenor.javax.ws.rs;

/**
 * Client error exception with the HTTP 400 (Bad Request) status.
 */
public class BadRequestException extends ClientErrorException {
    private static final long serialVersionUID = 1L;

    public BadRequestException() {
        super(Response.Status.BAD_REQUEST);
    }

    public BadRequestException(String message) {
        super(message, Response.Status.BAD_REQUEST);
    }
}
