/*
 * Base for entities that ORMLite stores under a long primary key in column _id. equals compares
 * ids when both objects have a non-zero id. Otherwise it falls back to the subclass's deepEquals,
 * which subclasses supply along with deepHashCode.
 */
package services.common;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class AbstractIdentifiable<T extends AbstractIdentifiable<T>>
        implements Serializable, Identifiable<T> {

    public static final String ID_COLUMN_NAME = "_id";

    @DatabaseField(columnName = ID_COLUMN_NAME, id = true, canBeNull = false)
    protected long id;

    protected AbstractIdentifiable(long id) {
        this.id = id;
    }

    protected AbstractIdentifiable() {
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public abstract boolean deepEquals(T o);

    @Override
    public abstract int deepHashCode();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        @SuppressWarnings("unchecked")
        T other = (T) obj;
        // Ids decide only when both are valid. Two objects with ids 5 and 7 differ even if their
        // fields match. An object with id 0 is compared field by field through deepEquals.
        return idsAreComparable(other) ? (id == other.getId()) : deepEquals(other);
    }

    @Override
    public final int hashCode() {
        // Equal objects may match by id or by deepEquals, so only the class, which equals also
        // requires to match, can be hashed consistently.
        return getClass().hashCode();
    }

    public final boolean idsAreComparable(Identifiable<?> other) {
        return (idIsValid() && other.idIsValid());
    }

    @Override
    public final boolean idIsValid() {
        return id != 0;
    }

    @Override
    public String toString() {
        return "AbstractIdentifiable{" +
                "id=" + id +
                '}';
    }

    @Override
    public final boolean idEquals(Identifiable<?> other) {
        // Unlike equals, this never falls back to deepEquals: if either id is 0 the result is
        // false, even when an object is compared with itself.
        return idsAreComparable(other) && id == other.getId();
    }

}
