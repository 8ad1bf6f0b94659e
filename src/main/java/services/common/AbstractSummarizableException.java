/*
 * Base for checked exceptions that carry an optional ErrorSummary of their cause. Subclasses can
 * copy extra data into and out of an ErrorSummary by overriding saveErrorData and loadErrorData,
 * which do nothing by default.
 */
package services.common;

public abstract class AbstractSummarizableException extends Exception implements
		SummarizableException {
	private ErrorSummary causeSummary;

	public AbstractSummarizableException() {
	}

	public AbstractSummarizableException(String message) {
		super(message);
	}

	public AbstractSummarizableException(Throwable cause) {
		super(cause);
	}

	public AbstractSummarizableException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public final ErrorSummary getCauseSummary() {
		return causeSummary;
	}

	@Override
	public final void setCauseSummary(ErrorSummary causeSummary) {
		this.causeSummary = causeSummary;
	}

	@Override
	public final void saveData(ErrorSummary errorSummary) {
		saveErrorData(errorSummary);
	}

	protected void saveErrorData(ErrorSummary errorSummary) {
	}

	@Override
	public final void loadData(ErrorSummary errorSummary) {
		// The load hook is skipped when the summary has no data, so loadErrorData can assume
		// getData() is non-null; a null summary itself throws here.
		if (errorSummary.getData() != null) {
			loadErrorData(errorSummary);
		}
	}

	protected void loadErrorData(ErrorSummary errorSummary) {
	}
}
