/*
 * Unchecked error that carries the object clashing with an existing one. The object travels
 * through an ErrorSummary under the duplicateObject key and is returned as getInvalidData.
 */
package com.garbenor.service.common;

public class DuplicateEntityException extends AbstractSummarizableRuntimeException
                                      implements InvalidDataException<Object> {

    private static final String DUPLICATE_OBJECT_KEY = "duplicateObject";

    private static final long serialVersionUID = -8568899682841441884L;

    private Object duplicateObject;

    /**
     * ErrorSummary rebuilds exceptions through the public no-argument constructor, which leaves
     * the object null until loadErrorData fills it.
     */
    @Deprecated
    public DuplicateEntityException() {
        super();
    }

    public DuplicateEntityException(Object duplicateObject) {
        super();
        this.duplicateObject = duplicateObject;
    }

    public DuplicateEntityException(Object duplicateObject, String message) {
        super(message);
        this.duplicateObject = duplicateObject;
    }

    public Object getDuplicateObject() {
        return duplicateObject;
    }

    @Override
    public Object getInvalidData() {
        return getDuplicateObject();
    }

    @Override
    protected void saveErrorData(ErrorSummary summary) {
        summary.setData(DUPLICATE_OBJECT_KEY, duplicateObject);
    }

    @Override
    protected void loadErrorData(ErrorSummary summary) {
        duplicateObject = summary.getData(DUPLICATE_OBJECT_KEY);
    }
}
