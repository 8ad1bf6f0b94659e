/*
 * Unchecked twin of the summarizable checked exception base: it carries an optional ErrorSummary
 * of its cause. Subclasses copy extra data into and out of a summary through saveErrorData and
 * loadErrorData, which do nothing by default.
 */
package services.common;

public abstract class AbstractSummarizableRuntimeException extends
		RuntimeException implements SummarizableException {
	private ErrorSummary causeSummary;

	public AbstractSummarizableRuntimeException() {
	}

	public AbstractSummarizableRuntimeException(String message) {
		super(message);
	}

	public AbstractSummarizableRuntimeException(Throwable cause) {
		super(cause);
	}

	public AbstractSummarizableRuntimeException(String message, Throwable cause) {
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
		// The load hook runs only when the summary holds data, so overrides of loadErrorData can
		// rely on getData() being non-null; a null summary throws here.
		if (errorSummary.getData() != null) {
			loadErrorData(errorSummary);
		}
	}

	protected void loadErrorData(ErrorSummary errorSummary) {
	}
}
