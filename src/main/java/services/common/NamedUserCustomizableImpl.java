/*
 * ORMLite-mapped base for named, user-customizable entities. It adds name, icon URL, key name and
 * visibility columns to what AbstractUserCustomizable holds, orders entities by name, and extends
 * the parent's deep equality and hash with name and visibility. The self type T lets compareTo and
 * deepEquals take the concrete subclass directly.
 */
package services.common;

import com.j256.ormlite.field.DatabaseField;

public class NamedUserCustomizableImpl<T extends NamedUserCustomizableImpl<T>> extends AbstractUserCustomizable<T>
        implements NamedUserCustomizable<T> {

    public static final String ICON_URL_COLUMN_NAME = "iconurl";
    public static final String KEY_NAME_COLUMN_NAME = "keyname";
    public static final String NAME_COLUMN_NAME = "name";
    public static final String VISIBLE_COLUMN_NAME = "visible";

    @DatabaseField(columnName = ICON_URL_COLUMN_NAME)
    protected String iconUrl;

    @DatabaseField(columnName = KEY_NAME_COLUMN_NAME)
    protected String keyName;

    /**
     * Starts true in new objects, and the column default is TRUE as well.
     */
    @DatabaseField(columnName = VISIBLE_COLUMN_NAME, defaultValue = "TRUE")
    protected boolean visible = true;

    /**
     * Has no DatabaseField annotation, so it is not stored with the other columns, and it is left
     * out of deepEquals and deepHashCode.
     */
    protected boolean noneItem = false;

    @DatabaseField(columnName = NAME_COLUMN_NAME)
    protected String name;

    public NamedUserCustomizableImpl() {
    }

    public NamedUserCustomizableImpl(String clientId, Long userId) {
        super(clientId, userId);
    }

    public NamedUserCustomizableImpl(String clientId, String name, Long userId) {
        super(clientId, userId);
        this.name = name;
    }

    @Override
    public int compareTo(T o) {
        // Throws NullPointerException when either name is null, since String.compareTo needs a
        // non-null receiver and argument.
        return getName().compareTo(o.getName());
    }

    public boolean deepEquals(T o) {
        if (o == this) {
            return true;
        } else if (o == null) {
            return false;
        } else {
            if (name == null) {
                if (o.name != null) {
                    return false;
                }
            } else if (!name.equals(o.name)) {
                return false;
            }
            // Only name and visibility are compared here; icon URL and key name are not, and the
            // remaining fields are left to the parent.
            if (isVisible() != o.isVisible()) {
                return false;
            }
            return super.deepEquals(o);
        }
    }

    @Override
    public int deepHashCode() {
        int result = super.deepHashCode();
        result = result * 31 + (name == null ? 0 : name.hashCode());
        // Visibility adds one extra multiply: with a parent hash of 1 and a null name, the result
        // is 31 when hidden and 961 when visible.
        if (isVisible()) {
            result = 31 * result;
        }
        return result;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isNoneItem() {
        return noneItem;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNoneItem(boolean noneItem) {
        this.noneItem = noneItem;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return "NamedUserCustomizableImpl{" +
                "name='" + name + '\'' +
                ", visible=" + visible +
                "} " + super.toString();
    }
}
