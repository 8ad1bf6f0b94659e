/*
 * Instrumentation tests for PainPositionReportBuilder that check null output for an empty list,
 * percentages for a mix of events with and without pain positions, and an empty map when no event
 * names a position. createMigraineEvents appends one event per call to a list that setUp replaces
 * before each test, so events never carry over between tests.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;

import d.a.g;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PainPositionReportBuilderTest extends g {
    private List<MigraineEvent> addedMigraineEvents = new ArrayList<MigraineEvent>();

    @Override
    public void setUp() {
        super.setUp();
        addedMigraineEvents = new ArrayList<MigraineEvent>();
    }

    private void createMigraineEvents(Set<PainPosition> set) {
        MigraineEvent event = new MigraineEvent();
        event.setPainPositions(set);
        addedMigraineEvents.add(event);
    }

    /**
     * An empty list makes build return null before any counting.
     */
    public void testPainPositionReportNoData() {
        PainPositionReportBuilder builder = new PainPositionReportBuilder();
        PainPositionReport report = builder.build(addedMigraineEvents);
        assertNull(report);
    }

    /**
     * Four events, two of them with null positions: BETWEEN_EYES and LEFT_BACK_HEAD each appear in
     * 2 of 4 events, giving 50, while LEFT_JAW and RIGHT_BACK_HEAD each appear once, giving 25,
     * because the null events still count in the divisor.
     */
    public void testPainIntensityReportWithMigraineEventsWithPainPositionData() {
        PainPositionReportBuilder builder = new PainPositionReportBuilder();

        createMigraineEvents(null);

        Set<PainPosition> p1 = new HashSet<PainPosition>();
        p1.add(PainPosition.BETWEEN_EYES);
        p1.add(PainPosition.LEFT_BACK_HEAD);
        p1.add(PainPosition.LEFT_JAW);
        createMigraineEvents(p1);

        createMigraineEvents(null);

        Set<PainPosition> p2 = new HashSet<PainPosition>();
        p2.add(PainPosition.BETWEEN_EYES);
        p2.add(PainPosition.LEFT_BACK_HEAD);
        p2.add(PainPosition.RIGHT_BACK_HEAD);
        createMigraineEvents(p2);

        PainPositionReport report = builder.build(addedMigraineEvents);
        Map<PainPosition, Float> positions = report.getSignificantPainPositions();

        assertEquals(4, positions.size());
        assertEquals(positions.get(PainPosition.BETWEEN_EYES), Float.valueOf(50.0f));
        assertEquals(positions.get(PainPosition.LEFT_BACK_HEAD), Float.valueOf(50.0f));
        assertEquals(positions.get(PainPosition.LEFT_JAW), Float.valueOf(25.0f));
        assertEquals(positions.get(PainPosition.RIGHT_BACK_HEAD), Float.valueOf(25.0f));
    }

    /**
     * Covers the same empty-list case as testPainPositionReportNoData, passing the result straight
     * into the assertion.
     */
    public void testPainIntensityReportWithNoMigraineEvents() {
        PainPositionReportBuilder builder = new PainPositionReportBuilder();
        assertNull(builder.build(addedMigraineEvents));
    }

    /**
     * The list is non-empty, so build returns a report rather than null, but no position is ever
     * counted and the map holds no entries.
     */
    public void testPainPositionReportWithMigraineEventsWithNoPainPositionData() {
        PainPositionReportBuilder builder = new PainPositionReportBuilder();

        createMigraineEvents(null);
        createMigraineEvents(null);
        createMigraineEvents(null);
        createMigraineEvents(null);

        PainPositionReport report = builder.build(addedMigraineEvents);
        Map<PainPosition, Float> positions = report.getSignificantPainPositions();

        assertEquals(0, positions.size());

    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

}
