/*
 * Declares the sleep queries an implementation adds to SyncableDao<SleepEvent>: lists filtered by
 * dates, by three string keys or by a user and source, four int counts, and two single-event
 * lookups. No behaviour is defined here, so null handling and result order are left to the
 * implementing class.
 */
package app.sleep;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.Date;
import java.util.List;

import services.sleep.SleepEvent;
import com.garbenor.service.sleep.SleepEventBoundaryInfo;

/**
 * Sleep event storage with the sleep queries.
 */
public interface SleepEventRepository extends SyncableDao<SleepEvent> {

    /**
     * The id is a boxed Long, so unlike the long bounds of findSleepsForUserBetween it can be
     * passed as null.
     */
    public List<SleepEvent> findSleepsSince(Date timestamp, Long id);

    public List<SleepEvent> findSleepsInPeriod(Date startTime, Date endTime);

    public List<SleepEvent> findUnconfirmedSleeps();

    public List<SleepEvent> findSleepsBetween(Date startTime, Date endTime);

    public int countConfirmedSleeps();

    public int countAcceptedSleeps();

    public int countUnacceptedSleeps();

    public int countUnconfirmedSleeps();

    public SleepEvent findCurrentSleep();

    public SleepEvent findLatestSleep();

    public List<SleepEvent> findSleepsByKeys(String guid1, String guid2, String guid3);

    /**
     * Unlike the Date-based queries, this one takes long bounds and returns SleepEventBoundaryInfo
     * rather than SleepEvent.
     */
    public List<SleepEventBoundaryInfo> findSleepsForUserBetween(
            long startTime,
            long endTime,
            String userIdentifier,
            String source);
}
