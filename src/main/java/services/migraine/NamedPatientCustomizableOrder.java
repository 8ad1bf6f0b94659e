/*
 * Persists, for one user and one NamedPatientCustomizableType, an ordered list of entity ids, for
 * instance to sort the entities of that type. The ids are kept in one column as a serialized
 * ArrayList, and every constructor or setter that takes a list copies it first. deepEquals and
 * deepHashCode work on the type and the id list, and deepHashCode adds the user id as well.
 */
package services.migraine;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import services.common.AbstractUserCustomizable;

@DatabaseTable(tableName = NamedPatientCustomizableOrder.TABLE_NAME)
public class NamedPatientCustomizableOrder extends AbstractUserCustomizable<NamedPatientCustomizableOrder> {

    public static final String TABLE_NAME = "namedpatientcustomizableorder";
    public static final String NAMED_PATIENT_CUSTOMIZABLE_IDS_COLUMN_NAME = "namedPatientCustomizableIds";
    public static final String NAMED_PATIENT_CUSTOMIZABLE_TYPE_COLUMN_NAME = "namedPatientCustomizableType";

    private static final long serialVersionUID = -1845123332845083421L;

    /**
     * DataType.SERIALIZABLE needs a concrete Serializable type, which is why the field is an
     * ArrayList rather than a List; the whole list, in order, is written as one value.
     */
    @DatabaseField(columnName = NAMED_PATIENT_CUSTOMIZABLE_IDS_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> namedPatientCustomizableIds = new ArrayList<Long>();

    @DatabaseField(columnName = NAMED_PATIENT_CUSTOMIZABLE_TYPE_COLUMN_NAME)
    private NamedPatientCustomizableType namedPatientCustomizableType;

    public NamedPatientCustomizableOrder() {
    }

    public NamedPatientCustomizableOrder(Long userId, NamedPatientCustomizableType namedPatientCustomizableType) {
        // Leaves the name null; the id list starts empty.
        this(null, userId, namedPatientCustomizableType);
    }

    @Override
    public boolean deepEquals(NamedPatientCustomizableOrder data) {
        // The data argument must not be null, as its fields are read at once; enum constants are
        // compared by identity.
        if (this.namedPatientCustomizableType != data.namedPatientCustomizableType) {
            return false;
        }
        if (this.namedPatientCustomizableIds == null) {
            if (data.namedPatientCustomizableIds != null) {
                return false;
            }
        } else if (!this.namedPatientCustomizableIds.equals(data.namedPatientCustomizableIds)) {
            return false;
        }
        return true;
    }

    public NamedPatientCustomizableOrder(String name, Long userId, NamedPatientCustomizableType namedPatientCustomizableType) {
        super(name, userId);
        this.namedPatientCustomizableType = namedPatientCustomizableType;
    }

    public NamedPatientCustomizableOrder(String name, Long userId,
                                         NamedPatientCustomizableType namedPatientCustomizableType, List<Long> namedPatientCustomizableIds) {
        super(name, userId);
        this.namedPatientCustomizableType = namedPatientCustomizableType;
        // Copies the list, so later changes to the caller's list do not reach this entity; a null
        // list throws NullPointerException.
        this.namedPatientCustomizableIds = new ArrayList<Long>(namedPatientCustomizableIds);
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        // Starts from 1 instead of a base hash, so only user id, type and ids count; with all
        // three null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        int result = 1;
        result = prime * result + ((this.getUserId() == null) ? 0 : this.getUserId().hashCode());
        result = prime * result
                + ((this.namedPatientCustomizableType == null) ? 0 : this.namedPatientCustomizableType.hashCode());
        result = prime * result
                + ((this.namedPatientCustomizableIds == null) ? 0 : this.namedPatientCustomizableIds.hashCode());
        return result;
    }

    public List<Long> getNamedPatientCustomizableIds() {
        // Returns the stored list itself, so changes made through it alter this entity.
        return this.namedPatientCustomizableIds;
    }

    public NamedPatientCustomizableType getNamedPatientCustomizableType() {
        return this.namedPatientCustomizableType;
    }

    public void setNamedPatientCustomizableIds(List<Long> namedPatientCustomizableIds) {
        this.namedPatientCustomizableIds = new ArrayList<Long>(namedPatientCustomizableIds);
    }

    public void setNamedPatientCustomizableType(NamedPatientCustomizableType namedPatientCustomizableType) {
        this.namedPatientCustomizableType = namedPatientCustomizableType;
    }

    @Override
    public String toString() {
        return "NamedPatientCustomizableOrder{namedPatientCustomizableType=" + this.namedPatientCustomizableType
                + ", namedPatientCustomizableIds=" + this.namedPatientCustomizableIds + "} " + super.toString();
    }

}
