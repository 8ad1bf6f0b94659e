/*
 * Common contract that turns migraine events and a time range with a time-zone offset for each end
 * into one serializable report.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.Collection;

import services.migraine.MigraineEvent;

public interface ReportBuilder<T extends Serializable> {
    public T build(Collection<MigraineEvent> events, long startTime, long endTime, int startTimeZoneOffset,
            int endTimeZoneOffset);
}
