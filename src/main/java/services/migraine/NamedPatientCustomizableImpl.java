package services.migraine;

import com.j256.ormlite.field.DatabaseField;

import services.common.NamedUserCustomizableImpl;

/**
 * Base implementation of the NamedPatientCustomizable interface
 *
 * @param <T> subclass
 */
public class NamedPatientCustomizableImpl<T extends NamedPatientCustomizableImpl<T>>
        extends NamedUserCustomizableImpl<T> implements NamedPatientCustomizable<T> {

    public static final String ITEM_NAMES_BUNDLE_NAME = "services.migraine.namedPatientCustomizable";
    public static final String CATEGORY_COLUMN_NAME = "category";
    private static final long serialVersionUID = 8934055491356769252L;

    /**
     * The category of this entity
     */
    @DatabaseField(columnName = CATEGORY_COLUMN_NAME)
    private String category;

    /**
     * Array of localized names used for "named none", should be constants
     */
    private final String[] noneNames;
    /**
     * Common key for the "named none" names
     */
    private String noneKeyName;

    /**
     * Both none markers are null, so hasNameAsNone always returns false for instances built this
     * way.
     */
    public NamedPatientCustomizableImpl() {
        this.noneNames = null;
        this.noneKeyName = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void merge(T data) {
        // Copies sync state, modification time, owner, both names and category from data. The none
        // markers are not copied, so they stay as this instance's constructor set them.
        setSyncState(data.getSyncState());
        setLastModifiedTime(data.getLastModifiedTime());
        setUserId(data.getUserId());
        setName(data.getName());
        setKeyName(data.getKeyName());
        setCategory(data.getCategory());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deepEquals(T data) {
        if (data == this) {
            return true;
        }
        if (data == null) {
            return false;
        }
        // A null category matches only a null category. The inherited fields are compared only
        // after the categories match.
        if (this.category == null) {
            if (data.getCategory() != null) {
                return false;
            }
        } else if (!this.category.equals(data.getCategory())) {
            return false;
        }
        return super.deepEquals(data);
    }

    /**
     * Constructor used to allow passing of the localized names in each subclass
     *
     * @param noneNames the names used to identify the "none" instance those each subclass shall contain
     * @param none      the key name used to identify the "none" instance those each subclass shall contain (ususally the
     *                  english name)
     */
    public NamedPatientCustomizableImpl(String[] noneNames, String none) {
        this.noneNames = noneNames;
        this.noneKeyName = none;
    }

    /**
     * Constructor used to allow passing of the localized names in each subclass
     *
     * @param noneNames   the names used to identify the "none" instance those each subclass shall contain
     * @param none        the key name used to identify the "none" instance those each subclass shall contain (usually the
     *                    english name)
     * @param name        the name of this entity in the current language of the user
     * @param keyName     the name of this entity in english language
     * @param patienyUUId the personified patient UUID
     */
    public NamedPatientCustomizableImpl(String[] noneNames, String none, String name, String keyName, Long patienyUUId) {
        super(name, keyName, patienyUUId);
        this.noneNames = noneNames;
        this.noneKeyName = none;
    }

    /**
     * Sets no none names and never assigns noneKeyName, so hasNameAsNone returns false.
     */
    public NamedPatientCustomizableImpl(String name, Long patienyUUId) {
        super(name, patienyUUId);
        this.noneNames = null;
    }

    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        // A null category adds 0, which fits deepEquals treating two null categories as equal.
        result = prime * result + ((this.getCategory() == null) ? 0 : this.getCategory().hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCategory() {
        return this.category;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNameAsNone() {
        // When both key names are present, the key name alone decides and the localized names are
        // not consulted. Otherwise this.name is checked against each localized none name, and a
        // null name matches none of them.
        if (this.noneKeyName != null && this.keyName != null) {
            return this.noneKeyName.equals(this.keyName);
        } else if (this.noneNames != null) {
            for (String name : this.noneNames) {
                if (name.equals(this.name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "NamedPatientCustomizableImpl{category='" + this.category + "'} " + super.toString();
    }

}
