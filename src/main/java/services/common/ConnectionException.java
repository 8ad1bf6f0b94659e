/*
 * A runtime exception that carries an optional ErrorSummary as its cause summary but stores no
 * extra data in summaries or reads any from them.
 */
package services.common;

public class ConnectionException extends RuntimeException implements SummarizableException {

    private static final long serialVersionUID = -6854338406333170603L;

    private ErrorSummary cause;

    /**
     * The no-argument constructor lets ErrorSummary rebuild this exception reflectively, after
     * which the summary is attached through setCauseSummary.
     */
    public ConnectionException() {

    }

    public ConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(final String message) {
        super(message);
    }

    public ConnectionException(final Throwable cause) {
        super(cause);
    }

    @Override
    public ErrorSummary getCauseSummary() {
        return cause;
    }

    @Override
    public void loadData(final ErrorSummary summary) {
        // Nothing to do
    }

    @Override
    public void saveData(final ErrorSummary summary) {
        // Nothing to do
    }

    @Override
    public void setCauseSummary(final ErrorSummary cause) {
        this.cause = cause;
    }

}
