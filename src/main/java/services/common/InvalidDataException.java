package services.common;

/**
 * An interface that indicates that an exception was thrown due to the detection
 * of invalid data.
 *
 * @param <T> the type of data that is invalid.
 */
public interface InvalidDataException<T> {

    /**
     * Returns the invalid data that caused the exception to be thrown. The object
     * returned should contain the specific fields in the data that caused the
     * failure.
     *
     * @return the invalid data.
     */
    T getInvalidData();

}
