/*
 * Counts how many times each pain position is listed across the events, then turns each count into
 * a percentage of all events passed in.
 */
package services.migraine.reports;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import services.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;

public class PainPositionReportBuilder implements ReportBuilder<PainPositionReport> {

    @Override
    public PainPositionReport build(Collection<MigraineEvent> events, long startTime, long endTime,
            int pStartTimeZoneOffset, int pEndTimeZoneOffset) {
        // Null or empty input gives null, which also keeps the later division from using a zero
        // size.
        if (events == null || events.size() == 0) {
            return null;
        }

        Map<PainPosition, Float> map = new EnumMap<PainPosition, Float>(PainPosition.class);

        for (MigraineEvent event : events) {
            if (event.getPainPositionRelationValueSet() == null || event.getPainPositionRelationValueSet().size() == 0) {
                continue;
            }

            for (PainPosition position : event.getPainPositionRelationValueSet()) {
                if (!map.containsKey(position)) {
                    map.put(position, 0f);
                }

                map.put(position, map.get(position) + 1f);
            }
        }

        // The denominator is every event, including those without positions, so a position on 2 of
        // 4 events becomes 2 / 4 * 100 = 50. Replacing the values of existing keys while iterating
        // the key set does not change the map's structure.
        for (PainPosition position : map.keySet()) {
            float count = map.get(position);
            map.put(position, count / events.size() * 100f);
        }

        return new PainPositionReport(map);
    }

}
