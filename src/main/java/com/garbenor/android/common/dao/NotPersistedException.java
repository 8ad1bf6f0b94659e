/*
 * Unchecked exception carrying the object that CrudDao found missing when deleting or updating.
 * getInvalidData returns that object exactly as passed to the constructor.
 */
package com.garbenor.android.common.dao;

import services.common.InvalidDataException;

public class NotPersistedException extends RuntimeException implements InvalidDataException<Object> {

    private static final long serialVersionUID = 2383429153914564504L;

    private final Object nonPersistedObject;

    public NotPersistedException(Object nonPersistedObject) {
        this.nonPersistedObject = nonPersistedObject;
    }

    public NotPersistedException(Object nonPersistedObject, String message) {
        super(message);
        this.nonPersistedObject = nonPersistedObject;
    }

    @Override
    public Object getInvalidData() {
        return this.nonPersistedObject;
    }

}
