package com.garbenor.javax.ws.rs;

import services.common.AbstractSummarizableRuntimeException;
import services.common.ErrorSummary;

public class WebApplicationException extends AbstractSummarizableRuntimeException {
	private static final String STATUS_KEY = "status";

	private static final long serialVersionUID = 8273970399584007146L;
	
	/**
     * A HTTP status code value.
     */
    private Response.Status status;

    
    /**
     * Create a HTTP 500 (Internal Server Error) exception.
     */
    public WebApplicationException() {
        this((Throwable) null, Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * Create a HTTP 500 (Internal Server Error) exception 
     * with the given message.
     *
     * @param message The associated error message (if any).
     */
    public WebApplicationException(String message) {
        this(message, (Throwable) null, Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * Create a HTTP status code error exception.
     *
     * @param status The HTTP status code value.
     */
    public WebApplicationException(int status) {
        this((Throwable) null, status);
    }

    /**
     * Create a HTTP status code error exception 
     * with the given message.
     *
     * @param message The associated error message (if any).
     * @param status The HTTP status code value.
     */
    public WebApplicationException(String message, int status) {
        this(message, (Throwable) null, status);
    }

    /**
     * Create a HTTP status code error exception.
     *
     * @param status The HTTP status.
     */
    public WebApplicationException(Response.Status status) {
        this((Throwable) null, status);
    }

    /**
     * Create a HTTP status code error exception 
     * with the given message.
     *
     * @param message The associated error message (if any).
     * @param status The HTTP status.
     */
    public WebApplicationException(String message, Response.Status status) {
        this(message, (Throwable) null, status);
    }

    /**
     * Create a HTTP 500 (Internal Server Error) exception.
     *
     * @param cause the underlying cause of the exception. 
     */
    public WebApplicationException(Throwable cause) {
        this(cause, Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * Create a HTTP 500 (Internal Server Error) exception 
     * with the given message.
     *
     * @param message The associated error message (if any).
     * @param cause the underlying cause of the exception. 
     */
    public WebApplicationException(String message, Throwable cause) {
        this(message, cause, Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * Create a HTTP status code error exception.
     *
     * @param cause the underlying cause of the exception. 
     * @param status The HTTP status code value.
     */
    public WebApplicationException(Throwable cause, int status) {
        this(cause, Response.Status.fromStatusCode(status));
    }

    /**
     * Create a HTTP status code error exception 
     * with the given message.
     *
     * @param message The associated error message (if any).
     * @param cause the underlying cause of the exception. 
     * @param status The HTTP status code value.
     */
    public WebApplicationException(String message, Throwable cause, int status) {
        this(message, cause, Response.Status.fromStatusCode(status));
    }

    /**
     * Create a HTTP status code error exception.
     *
     * @param cause the underlying cause of the exception. 
     * @param status The HTTP status; HTTP 500 is used if {@code null}.
     */
    public WebApplicationException(Throwable cause, Response.Status status) throws IllegalArgumentException {
        this(computeExceptionMessage(status), cause, status);
    }

    /**
     * Create a HTTP status code error exception 
     * with the given message.
     * 
     * @param message The associated error message (if any).
     * @param cause the underlying cause of the exception. 
     * @param status The HTTP status; HTTP 500 is used if {@code null}.
     */
    public WebApplicationException(String message, Throwable cause, 
            Response.Status status) throws IllegalArgumentException {
        super(message == null ? computeExceptionMessage(status) : message, cause);
        if (status == null) {
            this.status = Response.Status.INTERNAL_SERVER_ERROR;
        } else {
            this.status = status;
        }
    }

    private static String computeExceptionMessage(Response.Status status) {
        if (status == null) {
            status = Response.Status.INTERNAL_SERVER_ERROR;
        }
        return "HTTP " + status.getStatusCode()
                + " " + status.getReasonPhrase();
    }
    
    static Response.Status validate(Response.Status status, Response.Status.Family required) {
        if (status.getFamily() != required) {
            throw new IllegalArgumentException(
                    String.format("Status code of the supplied response [%d] is not from the required status code family \"%s\".", status.getStatusCode(), required));
        }
        return status;
    }
    
    public Response.Status getStatus() {
    	return status;
    }

    @Override
	protected void loadErrorData(ErrorSummary summary) {
		Integer status = summary.getData(STATUS_KEY, Integer.class);
		if(status != null) {
			this.status = Response.Status.fromStatusCode(status);
		}
	}
	

	@Override
	protected void saveErrorData(ErrorSummary summary) {
		summary.setData(STATUS_KEY, status.getStatusCode());
	}
}
