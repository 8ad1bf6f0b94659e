/*
 * Collects validation errors for an entity as attribute-to-message pairs in an insertion-ordered
 * Guava multimap, along with the entity and its class name. Callers record problems through
 * addError, then ask isValid, which is true only while no pair has been recorded, or
 * getAllErrorMessages, which flattens the pairs into text through the static getAllErrors. equals
 * and hashCode both use the class name, the entity and the error multimap.
 */
package services.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A class for validating a list of attributes of an entity. It stores the 'error' messages for invalid attributes
 */
public class ValidatedEntity<T> {
    /**
     * Raw Multimap of attribute name to message; the linked set-based implementation keeps
     * first-insertion order and stores a repeated attribute and message pair only once.
     */
    private Multimap attributeErrors;
    private T entity;
    private String entityType;

    public ValidatedEntity() {
        attributeErrors = LinkedHashMultimap.create(); // ensuring the order
    }

    public ValidatedEntity(final T bo) {
        this.entity = bo;
        // Records the runtime class name, so a null entity throws here; use the no-argument
        // constructor and setters instead.
        this.entityType = bo.getClass().getName();
        this.attributeErrors = LinkedHashMultimap.create(); // ensuring the order
    }

    private static Set<String> createMessageSet() {
        return new LinkedHashSet<>(2, 0.5f);
    }

    /**
     * Writes one line per message as "attribute: message", or just the message when the attribute
     * is the empty string, then drops the final newline. For example, name mapped to required and
     * an empty key mapped to bad gives "name: required\nbad"; a null map gives null and an empty
     * one gives an empty string.
     */
    public static String getAllErrors(final Map<String, Collection<String>> attributeErrors) {
        if (attributeErrors == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        for (final Map.Entry<String, Collection<String>> errorEntry : attributeErrors.entrySet()) {
            for (final String msg : errorEntry.getValue()) {
                final String error = errorEntry.getKey();
                if (!"".equals(error)) {
                    builder.append(error).append(": ");
                }
                builder.append(msg).append('\n');
            }
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Guava's get returns a live view of the attribute's values, so adding to it stores the pair
     * in attributeErrors.
     */
    public void addError(final String attribute, final String error) {
        getErrorMessages(attribute, true).add(error);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!this.getClass().isInstance(obj)) {
            return false;
        }

        final ValidatedEntity<?> other = (ValidatedEntity<?>) obj;

        if (entityType == null) {
            if (other.entityType != null) {
                return false;
            }
        } else if (!entityType.equals(other.entityType)) {
            return false;
        }
        if (entity == null) {
            if (other.entity != null) {
                return false;
            }
        } else if (!entity.equals(other.entity)) {
            return false;
        }

        if (attributeErrors == null) {
            if (other.attributeErrors != null) {
                return false;
            }
        } else if (!attributeErrors.equals(other.attributeErrors)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, entity, attributeErrors);
    }

    @JsonIgnore
    public Collection<String> getErrorMessages(final String attribute) {
        return this.getErrorMessages(attribute, false);
    }

    @SuppressWarnings("unchecked")
    private Collection<String> getErrorMessages(final String attribute, final boolean initIfAbsent) {
        Collection<String> messages = attributeErrors.get(attribute);
        if (messages == null) {
            messages = createMessageSet();
            if (initIfAbsent) {
                attributeErrors.putAll(attribute, messages);
            }
        }
        return messages;
    }

    @JsonIgnore
    public String getAllErrorMessages() {
        return getAllErrors(attributeErrors.asMap());
    }

    public Multimap getAttributeErrors() {
        return attributeErrors;
    }

    public T getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    /**
     * Whether this bean is valid that means there were no error messages in any of its attributes
     */
    @JsonIgnore
    public boolean isValid() {
        // Counts attribute and message pairs, not attributes; a null multimap passed to
        // setAttributeErrors would make this throw.
        return attributeErrors.size() == 0;
    }

    public void setAttributeErrors(final Multimap attributeErrors) {
        this.attributeErrors = attributeErrors;
    }

    public void setEntity(final T bo) {
        this.entity = bo;
    }

    public void setEntityType(final String entityType) {
        this.entityType = entityType;
    }

    @Override
    public String toString() {
        return "ValidatedEntity{" +
                "entityType='" + entityType + '\'' +
                ", entity=" + entity +
                ", attributeErrors=" + attributeErrors +
                '}';
    }
}
