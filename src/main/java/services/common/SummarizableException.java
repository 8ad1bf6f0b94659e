package services.common;

/**
 * Exception whose details can be written into an ErrorSummary and rebuilt from one.
 */
public interface SummarizableException {

    /**
     * Gets the cause summary, or null if no cause summary exists.
     *
     * @return the cause summary or null.
     */
    ErrorSummary getCauseSummary();

    /**
     * Loads the error summary data into an uninitialized error.
     *
     * @param errorSummary The error summary data.
     */
    void loadData(ErrorSummary errorSummary);

    /**
     * Saves certain information about an error into an error summary.
     *
     * @param errorSummary The error summary to populate with data.
     */
    void saveData(ErrorSummary errorSummary);

    /**
     * Sets the cause summary.
     *
     * @param causeSummary The cause summary.
     */
    void setCauseSummary(ErrorSummary causeSummary);

}
