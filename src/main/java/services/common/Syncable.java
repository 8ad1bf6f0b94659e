package services.common;

import java.util.Date;

/**
 * Implement on entities needing to be syncable between two or more sites.
 */
public interface Syncable<T> {

    /**
     * Compares content fields, not just identity.
     */
    boolean deepEquals(T other);

    int deepHashCode();

    String getClientId();

    Date getLastModifiedTime();

    long getServerId();

    SyncState getSyncState();

    void setClientId(String clientId);

    void setLastModifiedTime(Date date);

    void setServerId(long serverId);

    void setSyncState(SyncState syncState);
}
