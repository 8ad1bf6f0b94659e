package services.common;

/**
 * An exception that indicates that an entity duplicates an existing one. The
 * duplicate object is kept as the invalid data of the exception.
 */
public class DuplicateEntityException extends AbstractSummarizableRuntimeException implements InvalidDataException<Object> {

    /**
     * Saving and loading use this same key, so both sides of a summary round trip must agree on
     * it.
     */
    private static final String DUPLICATE_OBJECT_KEY = "duplicateObject";

    private static final long serialVersionUID = -8568899682841441884L;

    private Object duplicateObject;

    @Deprecated
    public DuplicateEntityException() {

    }

    public DuplicateEntityException(final Object object) {
        duplicateObject = object;
    }

    public DuplicateEntityException(final Object object, final String message) {
        super(message);
        duplicateObject = object;
    }

    public Object getDuplicateObject() {
        return duplicateObject;
    }

    @Override
    public Object getInvalidData() {
        return getDuplicateObject();
    }

    @Override
    protected void loadErrorData(final ErrorSummary summary) {
        duplicateObject = summary.getData(DUPLICATE_OBJECT_KEY);
    }

    @Override
    protected void saveErrorData(final ErrorSummary summary) {
        summary.setData(DUPLICATE_OBJECT_KEY, duplicateObject);
    }

}
