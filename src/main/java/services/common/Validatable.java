package services.common;

public interface Validatable<T extends Validatable<T>> {

    /**
     * Shared message key for an attribute that has no value.
     */
    String REQUIRED_ERROR = "error.required";

    /**
     * Validate this object.
     *
     * @return Returns a ValidatedEntity&lt;T&gt; object, for which
     * {@link ValidatedEntity#isValid()} returns true if no errors were recorded.
     */
    ValidatedEntity<T> validate();
}
