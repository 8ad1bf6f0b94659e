/*
 * Checked base exception that implements SummarizableException once for its subclasses. saveData
 * and loadData are final: each checks the summary with an assert, which runs only when assertions
 * are enabled, and then delegates to no-op hooks that subclasses override.
 */
package com.garbenor.service.common;

public abstract class AbstractSummarizableException extends Exception implements SummarizableException {

    /**
     * Summary this exception was rebuilt from, if any. ErrorSummary uses it as the cause when
     * there is no Java cause.
     */
    private ErrorSummary causeSummary;

    public AbstractSummarizableException() {
        super();
    }

    public AbstractSummarizableException(String message) {
        super(message);
    }

    public AbstractSummarizableException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     */
    public AbstractSummarizableException(String message, Throwable cause) {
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
        // loadErrorData runs only when the summary holds a data map.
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
