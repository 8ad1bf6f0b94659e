/*
 * Instrumentation tests for PainIntensityReportBuilder that cover an empty list, a list of mixed
 * intensities, and a list whose only event has intensity 0. Each test builds its own MigraineEvent
 * objects through createMigraineEvents, adding them to a list that setUp replaces before every
 * test, so events never carry over between tests.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.MigraineEvent;

import d.a.g;

import java.util.ArrayList;
import java.util.List;

public class PainIntensityReportBuilderTest extends g {
	private List<MigraineEvent> addedMigraineEvents = new ArrayList<MigraineEvent>();
	/**
	 * The trailing 0 checks that an unrecorded intensity is skipped rather than pulling down the
	 * minimum and the average.
	 */
	private int[] intensities = new int[]{9, 5, 9, 3, 2, 8, 7, 9, 2, 9, 4, 0};
	/**
	 * The eleven nonzero intensities sum to 67, and 67 / 11 is about 6.0909; counting the 0 would
	 * give 67 / 12, about 5.58.
	 */
	private float expectedAvg = 6.090909f;
	private int expectedMin = 2;
	private int expectedMax = 9;
	@Override
	public void setUp() {
		super.setUp();
		addedMigraineEvents = new ArrayList<MigraineEvent>();
	}

	private void createMigraineEvents(int intensity){
		MigraineEvent event = new MigraineEvent();
		event.setPainIntensity(intensity);
		addedMigraineEvents.add(event);
	}
	
	/**
	 * An empty list makes build return null before any intensity is read.
	 */
	public void testPainIntensityReportNoData(){
		PainIntensityReportBuilder builder = new PainIntensityReportBuilder();
		PainIntensityReport report = builder.build(addedMigraineEvents);
		assertNull(report);
	}
	
	public void testPainIntensityReportWithData(){
		
		for(int intensity : intensities){
			createMigraineEvents(intensity);
		}
		PainIntensityReportBuilder builder = new PainIntensityReportBuilder();
		PainIntensityReport report = builder.build(addedMigraineEvents);
		assertEquals(expectedMin, report.getMin());
		assertEquals(expectedMax, report.getMax());
		assertTrue(Math.abs(expectedAvg - report.getAvg()) < 0.001);
		
	}
	
	/**
	 * A single event at 0 still yields a non-null report, holding the untouched sentinel values
	 * and an average of 0.
	 */
	public void testPainIntensityReportWithNoPainIntensityEvents(){
		createMigraineEvents(0);
		PainIntensityReportBuilder builder = new PainIntensityReportBuilder();
		PainIntensityReport report = builder.build(addedMigraineEvents);
		assertEquals(Integer.MAX_VALUE, report.getMin());
		assertEquals(Integer.MIN_VALUE, report.getMax());
		assertTrue(Math.abs(0 - report.getAvg()) < 0.0001);
	}
	
	@Override
	public void tearDown() {
		super.tearDown();
	}

}
