/*
 * Combines the UserCustomizable and Named contracts with accessors for sync bookkeeping (client
 * and server ids, sync state, last modified time), a user id, display data (icon URL, key name,
 * visibility, a none-item flag), and deep copy, equality and hashing.
 */
package services.common;

import java.util.Date;

public interface NamedUserCustomizable<T> extends UserCustomizable<T>, Named<T> {

    T clone();

    boolean deepEquals(T other);

    int deepHashCode();

    String getClientId();

    String getIconUrl();

    String getKeyName();

    Date getLastModifiedTime();

    String getName();

    long getServerId();

    SyncState getSyncState();

    Long getUserId();

    boolean isNoneItem();

    boolean isVisible();

    void setClientId(String clientId);

    void setIconUrl(String iconUrl);

    void setKeyName(String keyName);

    void setLastModifiedTime(Date lastModifiedTime);

    void setName(String name);

    void setNoneItem(boolean value);

    void setServerId(long id);

    void setSyncState(SyncState syncState);

    void setUserId(Long userId);

    void setVisible(boolean visible);

}
