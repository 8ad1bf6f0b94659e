/*
 * Query contract for HealthEvent records on top of SyncableDao. Callers can fetch the earliest
 * event, the latest event of a type in a time window, events started before a time, and counts or
 * pages that can leave out PERIOD events.
 */
package app.health.dao;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.Date;
import java.util.List;

import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

public interface HealthEventDao extends SyncableDao {

    HealthEvent findEarliestEvent();

    HealthEvent findLatestEventInRange(Date startTime, Date endTime, HealthEventType type);

    List<HealthEvent> findEventsStartedBefore(Date beforeTime, Long limit);

    Long countEvents(boolean includePeriods);

    List<HealthEvent> findEventPage(Long offset, Long limit, boolean includePeriods);
}
