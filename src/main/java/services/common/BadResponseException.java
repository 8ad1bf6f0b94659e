/*
 * A summarizable runtime exception with no state of its own; each constructor hands its message
 * and cause straight to the parent class.
 */
package services.common;

public class BadResponseException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 2819646379466091167L;

    public BadResponseException() {
    }

    public BadResponseException(final String message) {
        super(message);
    }

    public BadResponseException(final Throwable throwable) {
        super(throwable);
    }

    public BadResponseException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

}
