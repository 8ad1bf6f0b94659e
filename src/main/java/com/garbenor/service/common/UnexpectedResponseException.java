/*
 * Unchecked error for an unexpected response. It adds no summary data, so a copy rebuilt from an
 * ErrorSummary carries only the data map and the cause summary.
 */
package com.garbenor.service.common;

public class UnexpectedResponseException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 2819646379466091167L;

    public UnexpectedResponseException() {
        super();
    }

    public UnexpectedResponseException(String message) {
        super(message);
    }

    public UnexpectedResponseException(Throwable cause) {
        super(cause);
    }

    public UnexpectedResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
