package services.common;

/**
 * Represents a type whose instances can be uniquely identified.
 *
 * @param <T> the concrete type implementing this.
 */
public interface Identifiable<T> {

    /**
     * Tests whether another object is <em>deeply</em> equal to this one.
     *
     * @param that the other object to compare against.
     * @return {@code true} if {@code that} and this object are <em>deeply</em> equal;
     * otherwise, {@code false}.
     */
    boolean deepEquals(final T that);

    /**
     * Must hash the fields deepEquals compares, so deeply equal objects hash alike.
     */
    int deepHashCode();

    long getId();

    boolean idEquals(Identifiable<?> other);

    boolean idIsValid();

    void setId(long id);

}
