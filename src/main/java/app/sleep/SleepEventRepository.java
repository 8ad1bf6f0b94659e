package app.sleep;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.Date;
import java.util.List;

import services.sleep.SleepEvent;

/**
 * Query methods return a raw List, so element types are unchecked at compile time and callers must
 * cast each element.
 */
public interface SleepEventRepository extends SyncableDao {

    public List findSleepsSince(Date timestamp, Long id);

    public List findSleepsInPeriod(Date startTime, Date endTime);

    public List findUnconfirmedSleeps();

    public List findSleepsBetween(Date startTime, Date endTime);

    public int countConfirmedSleeps();

    public int countAcceptedSleeps();

    public int countUnacceptedSleeps();

    public int countUnconfirmedSleeps();

    public SleepEvent findCurrentSleep();

    public SleepEvent findLatestSleep();

    public List findSleepsByKeys(String guid1, String guid2, String guid3);

    /**
     * The bounds here are long values, not Date as in the other queries.
     */
    public List findSleepsForUserBetween(
            long startTime,
            long endTime,
            String userIdentifier,
            String source);
}
