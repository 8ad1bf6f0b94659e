/*
 * Pairs an optional result value with an optional error summary. Every constructor funnels into
 * the two-argument one, turning a Throwable into an ErrorSummary on the way.
 */
package services.common;

public class ApiResult<T> {

    public static final String ERROR = "error";
    public static final String RESULT = "result";
    private T result;
    private ErrorSummary error;

    public ApiResult() {
    }

    public ApiResult(final T result) {
        // The cast picks the ErrorSummary overload, since a bare null would match both it and the
        // Throwable one.
        this(result, (ErrorSummary) null);
    }

    public ApiResult(final ErrorSummary summary) {
        this(null, summary);
    }


    public ApiResult(final Throwable throwable) {
        this(null, throwable);
    }

    /**
     * A SummarizableException contributes its stored cause summary, which may itself be null. Any
     * other throwable is summarized afresh, so throwable must not be null in that case.
     */
    public ApiResult(final T obj, final Throwable throwable) {
        this(obj, (throwable instanceof SummarizableException)
                ? ((SummarizableException) throwable).getCauseSummary()
                : new ErrorSummary(throwable));
    }

    public ApiResult(final T result, final ErrorSummary error) {
        this.result = result;
        this.error = error;
    }

    public ErrorSummary getError() {
        return error;
    }

    public T getResult() {
        return result;
    }

    public void setError(ErrorSummary error) {
        this.error = error;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ApiResult [result=" + result + ", error=" + error + "]";
    }

}
