package services.migraine;

import java.util.Date;

import services.common.NamedUserCustomizable;
import services.common.SyncState;

/**
 * A named, user-customizable item that belongs to a patient.
 *
 * @param <T>
 *            The type of the item.
 */
public interface NamedPatientCustomizable<T>
        extends NamedUserCustomizable<T> {

    /**
     * @return a clone of {@code this}
     */
    @Override
    T clone();

    /**
     * Deep comparison over the stored attributes, kept apart from equals.
     */
    @Override
    boolean deepEquals(T other);

    @Override
    int deepHashCode();

    String getCategory();

    @Override
    public String getClientId();
    @Override
    public String getIconUrl();

    @Override
    public String getKeyName();

    @Override
    public Date getLastModifiedTime();

    @Override
    public String getName();

    /**
     * A primitive long, unlike the boxed user ID, so a server ID can never be null.
     */
    @Override
    public long getServerId();
    @Override
    public SyncState getSyncState();

    /**
     * Boxed, so the user ID can be absent. Medication.validate() reports a null user ID as
     * required.
     */
    @Override
    Long getUserId();

    boolean hasNameAsNone();

    @Override
    public boolean isNoneItem();

    @Override
    public boolean isVisible();

    /**
     * Copies the attributes of {@code other} into this instance.
     *
     * @param other: The instance to copy attributes from.
     */
    void merge(T other);

    void setCategory(String category);

    @Override
    public void setClientId(String clientId);
    @Override
    public void setIconUrl(String iconUrl);

    @Override
    public void setKeyName(String keyName);

    @Override
    public void setLastModifiedTime(Date lastModifiedTime);

    @Override
    public void setName(String name);

    @Override
    public void setNoneItem(boolean isNoneItem);

    @Override
    public void setServerId(long serverId);

    @Override
    public void setSyncState(SyncState syncState);

    @Override
    void setUserId(Long userId);
    /**
     * Sets whether this item is visible.
     *
     * @param isVisible
     *      Flag indicating whether an item is visible or not.
     */
    @Override
    public void setVisible(boolean isVisible);
}
