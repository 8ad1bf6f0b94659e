/*
 * Unchecked error for a bad response. It saves no extra summary data, so a copy rebuilt through
 * its no-argument constructor keeps only what ErrorSummary stores itself.
 */
package com.garbenor.service.common;

public class BadResponseException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 2819646379466091167L;

    public BadResponseException() {
        super();
    }

    public BadResponseException(String message) {
        super(message);
    }

    public BadResponseException(Throwable cause) {
        super(cause);
    }

    public BadResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
