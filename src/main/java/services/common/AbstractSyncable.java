/*
 * Base for server-synced entities that ORMLite stores with the client id as the string primary
 * key, plus columns for server id, sync state and last modified time. equals uses the first
 * identity both objects have: server id, then client id, and otherwise the subclass's deepEquals.
 * hashCode tries client id, then server id, then deepHashCode. Subclasses name themselves as T so
 * deepEquals receives their own type.
 */
package services.common;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import utils.StringUtils;

/**
 * An entity supposed to support synchronization with server via:
 * serverId, clientId, lastModifiedTime
 * serverId is prior to clientId
 */
public abstract class AbstractSyncable<T extends AbstractSyncable<T>> implements Syncable<T>, Serializable {
    /**
     * The client id is mapped to the _id column, not to a column named clientId;
     * CLIENT_ID_ATTRIBUTE_NAME is the Java field name.
     */
    public static final String ID_COLUMN_NAME = "_id";
    public static final String SERVER_ID_COLUMN_NAME = "serverId";
    public static final String SYNC_STATE_ATTRIBUTE_NAME = "syncState";
    public static final String SYNC_STATE_COLUMN_NAME = "syncState";
    public static final String LAST_MODIFIED_TIME_ATTRIBUTE_NAME = "lastModifiedTime";
    public static final String LAST_MODIFIED_COLUMN_NAME = "lastModifiedTime";
    public static final String CLIENT_ID_ATTRIBUTE_NAME = "clientId";
    public static final String INVALID_CLIENT_ID_ERROR = "empty client id";

    @DatabaseField(columnName = ID_COLUMN_NAME, id = true, canBeNull = false)
    private String clientId;

    @DatabaseField(columnName = SERVER_ID_COLUMN_NAME)
    private long serverId;

    @DatabaseField(columnName = SYNC_STATE_COLUMN_NAME)
    private SyncState syncState;

    @DatabaseField(columnName = LAST_MODIFIED_TIME_ATTRIBUTE_NAME)
    private Date lastModifiedTime;

    public AbstractSyncable() {
    }

    public AbstractSyncable(String clientId) {
        super();
        this.clientId = clientId;
    }

    public AbstractSyncable(long serverId) {
        // Leaves clientId null. Because the _id column is declared non-null, a client id must be
        // set before the entity is saved.
        this.serverId = serverId;
    }

    @Override
    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    @Override
    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    @Override
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public SyncState getSyncState() {
        return syncState;
    }

    @Override
    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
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
        AbstractSyncable<?> other = (AbstractSyncable<?>) obj;
        // Server ids win when both are non-zero, so two copies with server id 42 are equal even if
        // their client ids differ. If only one side has a server id, the client ids are compared
        // instead. If neither kind of id is present on both sides, deepEquals decides.
        if (getServerId() != 0 && other.getServerId() != 0) {
            return getServerId() == other.getServerId();
        } else if (!StringUtils.isNullOrEmpty(getClientId()) && !StringUtils.isNullOrEmpty(other.getClientId())) {
            return getClientId().equals(other.getClientId());
        } else {
            // The unchecked cast holds because getClass matched above.
            return deepEquals((T) other);
        }
    }

    @Override
    public final int hashCode() {
        // The client id is hashed first: it is set before saving and kept through sync, so a copy
        // that already has a server id hashes like one that has none yet.
        if (!StringUtils.isNullOrEmpty(getClientId())) {
            return getClientId().hashCode();
        } else if (getServerId() != 0) {
            // Folds the 64-bit server id into an int the way Long.hashCode does; for 42 the high
            // half is 0, so the result is 42.
            return ((int) (getServerId() ^ (getServerId() >>> 32)));
        } else {
            return deepHashCode();
        }
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        return "AbstractSyncable{" +
                "syncState=" + syncState +
                ", serverId=" + serverId +
                ", clientId='" + clientId + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                '}';
    }
}
