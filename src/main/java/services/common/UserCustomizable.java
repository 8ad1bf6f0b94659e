/*
 * Contract for a syncable object that is also tied to a user id and can be cloned to its own type;
 * most methods restate supertype declarations, as their @Override marks show.
 */
package services.common;

import java.util.Date;

/**
 * Besides being syncable, it should also belong to one 'User'
 */
public interface UserCustomizable<T> extends Syncable<T>, Cloneable {

    /**
     * Redeclaring clone here makes it public, typed as T and free of a checked exception, so
     * callers get a copy without casting.
     */
    T clone();

    @Override
    boolean deepEquals(T o2);

    @Override
    int deepHashCode();

    @Override
    String getClientId();

    @Override
    Date getLastModifiedTime();

    @Override
    long getServerId();

    @Override
    SyncState getSyncState();

    Long getUserId();

    @Override
    void setClientId(String clientId);

    @Override
    void setLastModifiedTime(Date lastModifiedTime);

    @Override
    void setServerId(long serverId);

    @Override
    void setSyncState(SyncState syncState);

    void setUserId(Long userId);
}
