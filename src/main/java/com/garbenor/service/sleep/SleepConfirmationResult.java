package com.garbenor.service.sleep;

/**
 * Outcome of confirming all unconfirmed sleeps: whether something failed, and whether it was
 * only some sleeps (single) rather than the whole confirmation.
 */
public class SleepConfirmationResult {

    private final boolean error;

    private final boolean singleError;

    public SleepConfirmationResult(boolean error, boolean singleError) {
        this.error = error;
        this.singleError = singleError;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isSingleError() {
        return singleError;
    }
}
