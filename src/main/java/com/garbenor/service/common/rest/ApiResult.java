/*
 * Wraps one response value together with an optional error summary, and either side may be null.
 * Constructors given a Throwable turn it into an ErrorSummary before storing it.
 */
package com.garbenor.service.common.rest;

import com.garbenor.service.common.ErrorSummary;
import com.garbenor.service.common.SummarizableException;

public class ApiResult<T> {

    public static final String RESULT = "result";
    public static final String ERROR = "error";

    private T result;
    private ErrorSummary error;

    public ApiResult() {}

    public ApiResult(T result) {
        // The cast types null as an ErrorSummary, so the call resolves to the (T, ErrorSummary)
        // constructor rather than the Throwable one.
        this(result, (ErrorSummary) null);
    }

    public ApiResult(ErrorSummary error) {
        this(null, error);
    }

    public ApiResult(Throwable error) {
        this(null, error);
    }

    public ApiResult(T result, Throwable error) {
        // A SummarizableException supplies its own stored summary, and any other throwable is
        // wrapped in a new ErrorSummary.
        this(
                result,
                error instanceof SummarizableException
                        ? ((SummarizableException) error).getCauseSummary()
                        : new ErrorSummary(error));
    }

    public ApiResult(T result, ErrorSummary error) {
        this.result = result;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public ErrorSummary getError() {
        return error;
    }

    public void setError(ErrorSummary error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "ApiResult [result=" + result + ", error=" + error + "]";
    }
}
