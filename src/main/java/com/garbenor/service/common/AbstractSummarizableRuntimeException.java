/*
 * Unchecked twin of AbstractSummarizableException. Its final saveData and loadData assert a
 * non-null summary and pass it to overridable no-op hooks, and loadData skips its hook when the
 * summary's data map is null.
 */
package com.garbenor.service.common;

public abstract class AbstractSummarizableRuntimeException extends RuntimeException implements SummarizableException {

    /**
     * Summary this exception was rebuilt from. ErrorSummary falls back to it when no Java cause
     * exists.
     */
    private ErrorSummary causeSummary;

    public AbstractSummarizableRuntimeException() {
        super();
    }

    public AbstractSummarizableRuntimeException(String message) {
        super(message);
    }

    public AbstractSummarizableRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     */
    public AbstractSummarizableRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public final void saveData(ErrorSummary summary) {
        assert summary != null;
        saveErrorData(summary);
    }

    @Override
    public final void loadData(ErrorSummary summary) {
        assert summary != null;
        if (summary.getData() != null) {
            loadErrorData(summary);
        }
    }

    @Override
    public final ErrorSummary getCauseSummary() {
        return causeSummary;
    }

    @Override
    public final void setCauseSummary(ErrorSummary causeSummary) {
        this.causeSummary = causeSummary;
    }

    protected void saveErrorData(ErrorSummary summary) {
    }

    protected void loadErrorData(ErrorSummary summary) {
    }
}
