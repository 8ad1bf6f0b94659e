/*
 * Exception type that adds no state or behaviour of its own: each of its four constructors passes
 * the message, the cause or both straight to its superclass constructor.
 */
package services.common;

public class UnexpectedResponseException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 2819646379466091167L;

    public UnexpectedResponseException() {
        super();
    }

    public UnexpectedResponseException(final String message) {
        super(message);
    }

    public UnexpectedResponseException(final Throwable cause) {
        super(cause);
    }

    public UnexpectedResponseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
