/*
 * Unchecked security error that, inside this package, takes precedence over
 * java.lang.SecurityException; it stores no extra summary data.
 */
package com.garbenor.service.common;

public class SecurityException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 325418969072986859L;

    public SecurityException() {
        super();
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }

}
