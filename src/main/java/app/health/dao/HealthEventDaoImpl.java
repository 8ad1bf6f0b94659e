/*
 * ORMLite implementation of HealthEventDao over the HealthEvent table. Every query keeps only rows
 * whose syncState is null or not DESTROYED, so rows marked destroyed are invisible to callers. The
 * earliest-event query is prepared once in the constructor and reused. The other queries are built
 * per call. SQLException is rethrown as an unchecked RuntimeException. The EarlierThen methods
 * pass "endTime" to the inherited overloads, so for them an event counts as earlier by its end
 * rather than its start.
 */
package app.health.dao;

import com.garbenor.android.common.dao.SyncableDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

public class HealthEventDaoImpl extends SyncableDaoImpl implements HealthEventDao {

    private final PreparedQuery<HealthEvent> earliestEventQuery;

    public HealthEventDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, HealthEvent.class);
        QueryBuilder<HealthEvent, Object> queryBuilder = dao.queryBuilder();
        // Ascending startTime with limit 1 picks the single oldest event that is not destroyed.
        queryBuilder.orderBy("startTime", true);
        queryBuilder.limit(1L);
        Where<HealthEvent, Object> where = queryBuilder.where();
        where.isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
        earliestEventQuery = queryBuilder.prepare();
    }

    @Override
    public HealthEvent findLatestEventInRange(Date startTime, Date endTime, HealthEventType eventType) {
        try {
            QueryBuilder<HealthEvent, Object> queryBuilder = dao.queryBuilder();
            Where<HealthEvent, Object> where = queryBuilder.where();
            where.isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
            where.and().eq("healthEventType", eventType);
            where.and().between("startTime", startTime, endTime);
            queryBuilder.orderBy("startTime", false);
            queryBuilder.limit(1L);
            List<HealthEvent> heResult = queryBuilder.query();
            return heResult.isEmpty() ? null : heResult.get(0);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long countAllEarlierThen(Date time) {
        return countAllEarlierThen(time, "endTime");
    }

    @Override
    public HealthEvent findEarliestEvent() {
        try {
            List<HealthEvent> events = dao.query(earliestEventQuery);
            return events.isEmpty() ? null : events.get(0);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<HealthEvent> findAllEarlierThen(Date time) {
        return findAllEarlierThen(time, "endTime");
    }

    @Override
    public List<HealthEvent> findEventsStartedBefore(Date beforeTime, Long limit) {
        try {
            QueryBuilder<HealthEvent, Object> queryBuilder = dao.queryBuilder();
            Where<HealthEvent, Object> where = queryBuilder.where();
            where.isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
            if (beforeTime != null) {
                where.and().le("startTime", beforeTime);
            }
            queryBuilder.orderBy("startTime", false);
            queryBuilder.limit(limit);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * countOf runs a COUNT over the same not-destroyed filter, optionally excluding PERIOD, and
     * boxes the long result.
     */
    public Long countEvents(boolean includePeriods) {
        try {
            QueryBuilder<HealthEvent, Object> queryBuilder = dao.queryBuilder();
            Where<HealthEvent, Object> where = queryBuilder.where();
            where.isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
            if (!includePeriods) {
                where.and().ne("healthEventType", HealthEventType.PERIOD);
            }
            return queryBuilder.countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The same filter as countEvents, so countEvents(includePeriods) gives the total over which
     * these pages run.
     */
    public List<HealthEvent> findEventPage(Long offset, Long limit, boolean includePeriods) {
        try {
            QueryBuilder<HealthEvent, Object> queryBuilder = dao.queryBuilder();
            Where<HealthEvent, Object> where = queryBuilder.where();
            where.isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
            if (!includePeriods) {
                where.and().ne("healthEventType", HealthEventType.PERIOD);
            }
            // Events ending today first, then ongoing events, then all others
            queryBuilder.orderByRaw("(CASE WHEN DATE(endTime/1000, 'unixepoch') = DATE('now') THEN 0 WHEN endTime IS NULL THEN 1 ELSE 2 END)");
            // Within each bucket, later starts come first. offset and limit then cut the page from
            // this combined order.
            queryBuilder.orderBy("startTime", false);
            queryBuilder.offset(offset);
            queryBuilder.limit(limit);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
