/*
 * Read-only wrapper that answers every HealthEventDao query by forwarding it unchanged to the DAO
 * passed to the constructor. That DAO is handed to ReadOnlySyncableDao, and each method casts the
 * inherited delegate field back to HealthEventDao before calling the same method with the same
 * arguments. No filtering or caching happens here.
 */
package app.health.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

import java.util.Date;
import java.util.List;

import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

public class HealthEventDaoDelegate extends ReadOnlySyncableDao implements HealthEventDao {

    public HealthEventDaoDelegate(HealthEventDao healthEventDao) {
        // The casts below assume that delegate is the HealthEventDao given here. If any other type
        // were stored there, each query would throw ClassCastException.
        super(healthEventDao);
    }

    @Override
    public HealthEvent findLatestEventInRange(Date startTime, Date endTime, HealthEventType healthEventType) {
        return ((HealthEventDao) delegate).findLatestEventInRange(startTime, endTime, healthEventType);
    }

    @Override
    public HealthEvent findEarliestEvent() {
        return ((HealthEventDao) delegate).findEarliestEvent();
    }

    @Override
    public List<HealthEvent> findEventsStartedBefore(Date beginDate, Long limit) {
        return ((HealthEventDao) delegate).findEventsStartedBefore(beginDate, limit);
    }

    @Override
    public Long countEvents(boolean includePeriods) {
        return ((HealthEventDao) delegate).countEvents(includePeriods);
    }

    @Override
    public List<HealthEvent> findEventPage(Long offset, Long limit, boolean includePeriods) {
        return ((HealthEventDao) delegate).findEventPage(offset, limit, includePeriods);
    }
}
