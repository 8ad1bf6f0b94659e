/*
 * ORMLite-backed SyncableDao for Syncable records whose client id string is the primary key. The
 * unsynchronized list and the not-destroyed list use queries prepared once in the constructor; the
 * other queries are built per call. Every SQLException is rethrown unchecked.
 * isSuitableForTrimming combines countAll with countAllEarlierThen to tell whether the table is
 * both large and holds old unmodified rows.
 */
package com.garbenor.android.common.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.common.Syncable;
import utils.StringUtils;

public class SyncableDaoImpl<T> extends CrudDao<T, String> implements SyncableDao<T> {

    /**
     * Row count that must be exceeded before trimming is suggested: 999 rows is not enough, 1000
     * is.
     */
    public static final long COUNT_TO_TRIM = 999;

    protected final PreparedQuery<T> findUnsynchronizedQuery;

    protected final PreparedQuery<T> findAllQuery;

    @SuppressWarnings("unchecked")
    public SyncableDaoImpl(ConnectionSource connectionSource, Class<T> persistentClass)
            throws SQLException {
        super(connectionSource, persistentClass);
        QueryBuilder<T, String> builder = dao.queryBuilder();
        // Matches any syncState listed in SyncState.NEED_SYNCING. Sorting by ascending
        // lastModifiedTime returns the oldest changes first.
        builder.where().in("syncState", SyncState.NEED_SYNCING.toArray());
        builder.orderBy("lastModifiedTime", true);
        findUnsynchronizedQuery = builder.prepare();

        builder = dao.queryBuilder();
        // The isNull branch is needed because in SQL a NULL syncState fails the not-equal test, so
        // rows without a state would otherwise be left out.
        builder.where().isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
        findAllQuery = builder.prepare();
    }

    @Override
    protected boolean isValidEntityId(T object) {
        // A T that is not a Syncable fails this cast with ClassCastException.
        return isValidEntityId((Syncable<Object>) object);
    }

    protected boolean isValidEntityId(Syncable<Object> object) {
        // Requires a client id that StringUtils.isNullOrEmpty does not flag, since that id is the
        // primary key.
        return !StringUtils.isNullOrEmpty(object.getClientId());
    }

    @Override
    protected boolean isPersistedEntity(T object) {
        return isPersistedEntity((Syncable<Object>) object);
    }

    protected boolean isPersistedEntity(Syncable<Object> syncable) {
        String clientId = syncable.getClientId();
        // A null client id returns false without a query. Otherwise one lookup by primary key
        // decides.
        return clientId != null && find(clientId) != null;
    }

    public void destroyAlternate(T object) {
        // Behaves exactly like destroy here, including NotPersistedException when no row is
        // deleted.
        destroy(object);
    }

    @SuppressWarnings("unchecked")
    public List<T> findAllNotDestroyed() {
        try {
            return dao.query(findAllQuery);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public T findByServerId(long serverId) {
        try {
            QueryBuilder<T, String> builder = dao.queryBuilder();
            builder.where().eq("serverId", serverId);
            // Gives the first row with this serverId, or null when none matches.
            return builder.queryForFirst();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> findBySyncState(SyncState syncState) {
        try {
            QueryBuilder<T, String> builder = dao.queryBuilder();
            builder.where().eq("syncState", syncState);
            return builder.query();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> findUnsynchronized() {
        try {
            return dao.query(findUnsynchronizedQuery);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public long countAllEarlierThen(Date date) {
        return countAllEarlierThen(date, "lastModifiedTime");
    }

    @Override
    public List<T> findAllEarlierThen(Date date) {
        return findAllEarlierThen(date, "lastModifiedTime");
    }

    @Override
    public long countAllEarlierThen(Date date, String dateFieldName) {
        try {
            QueryBuilder<T, String> builder = dao.queryBuilder();
            // Counts only UNMODIFIED rows whose date column is non-null and strictly before the
            // given date.
            builder.where().eq("syncState", SyncState.UNMODIFIED).and().isNotNull(dateFieldName)
                    .and().lt(dateFieldName, date);
            return builder.countOf();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> findAllEarlierThen(Date date, String dateFieldName) {
        try {
            QueryBuilder<T, String> builder = dao.queryBuilder();
            builder.where().eq("syncState", SyncState.UNMODIFIED).and().isNotNull(dateFieldName)
                    .and().lt(dateFieldName, date);
            return builder.query();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    };

    @Override
    public boolean isSuitableForTrimming() {
        long count = countAll();
        Calendar cal = Calendar.getInstance();
        // Cutoff is 15 months before now, in the default time zone.
        cal.add(Calendar.MONTH, -15);
        Date fifteenMonthsAgo = cal.getTime();
        long oldCount = countAllEarlierThen(fifteenMonthsAgo);
        // Worked example: 1200 rows including 3 unmodified ones last changed 16 months ago gives
        // true. 999 rows gives false whatever their age, and so does a large table with no old
        // unmodified row.
        if (oldCount > 0) {
            if (count > COUNT_TO_TRIM) {
                return true;
            }
        }
        return false;
    }

}
