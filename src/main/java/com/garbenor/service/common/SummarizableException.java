/*
 * Lets an exception move its data to and from an ErrorSummary and keep the summary it came from.
 */
package com.garbenor.service.common;

public interface SummarizableException {

    public void saveData(ErrorSummary summary);

    public void loadData(ErrorSummary summary);

    public ErrorSummary getCauseSummary();

    public void setCauseSummary(ErrorSummary causeSummary);
}
