/*
 * Turns a collection of migraine events into a PainPositionReport by counting how many events name
 * each pain position and then rewriting each count as a percentage of all events. Counts are kept
 * in an EnumMap, so the report lists positions in enum declaration order.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class PainPositionReportBuilder implements ReportBuilder<PainPositionReport> {



    @Override
    public PainPositionReport build(Collection<MigraineEvent> events) {

        // Null or empty input returns null, which also keeps the division below from running with
        // a zero divisor.
        if (events == null || events.size() == 0)
            return null;

        // initialise map
        Map<PainPosition, Float> painLocationFrequencies = new EnumMap<PainPosition, Float>(PainPosition.class);

        // count pain locations
        for (MigraineEvent e : events) {
            // Events with a null or empty position set are still counted in events.size() below,
            // so they lower every percentage.
            if (null != e.getPainPositions() && e.getPainPositions().size() != 0) {
                for (PainPosition position : e.getPainPositions()) {
                    // The first time a position appears it is seeded at 0, so the increment that
                    // follows can add 1 to a non-null value.
                    if (!painLocationFrequencies.containsKey(position))
                        painLocationFrequencies.put(position, 0f);
                    painLocationFrequencies.put(position, painLocationFrequencies.get(position) + 1f);
                }
            }
        }

        // calculate percentages
        for (PainPosition position : painLocationFrequencies.keySet()) {
            // Divides by all events, not only those with positions, and one event may name several
            // positions, so the values can total more than 100; for example, 4 events with
            // BETWEEN_EYES in 2 of them give 2 / 4 * 100 = 50.
            painLocationFrequencies.put(position, ((float) (painLocationFrequencies.get(position) / (float) events
                    .size())) * 100f);
        }

        return new PainPositionReport(painLocationFrequencies);
    }
}
