/*
 * Subclass of AbstractSummarizableRuntimeException that only forwards an optional message or
 * cause; InvalidTokenException builds on it.
 */
package services.common;

public class SecurityException extends AbstractSummarizableRuntimeException {

    private static final long serialVersionUID = 325418969072986859L;

    public SecurityException() {
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
