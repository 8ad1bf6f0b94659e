package com.garbenor.service.common;

/**
 * Implemented by exceptions that expose the value which failed validation.
 */
public interface InvalidDataException<T> {

    /**
     * @return Returns the data with error.
     */
	public T getInvalidData();

}
