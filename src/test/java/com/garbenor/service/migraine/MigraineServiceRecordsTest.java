package com.garbenor.service.migraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendStandIn;

import host.AppBackend;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import services.common.ValidatedEntity;
import services.migraine.Medication;
import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.reports.SummaryStatisticsReport;
import services.sleep.ConfirmationType;
import services.sleep.SleepEvent;
import services.sleep.SleepHabit;

/**
 * Sleep, health events, health logs and the local reports through the service the app gets from
 * MigraineServiceFactory, with a patient signed up against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MigraineServiceRecordsTest {

    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final long HOUR = 3_600_000L;

    private BackendStandIn backend;
    private MigraineService service;
    private String tag;
    private long base;

    @Before
    public void signUp() throws Exception {
        backend = AppBackend.INSTANCE.startBackend();
        service = MigraineServiceFactory.getMigraineService();
        tag = System.nanoTime() + "-" + SEQ.incrementAndGet();
        base = 1_500_000_000_000L + SEQ.get() * 1000 * HOUR;
        LocalPatient.signUp(service, "r" + tag + "@example.org");
    }

    @After
    public void tearDown() {
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
        if (backend != null) {
            backend.stop();
        }
    }

    private <T> T valid(ValidatedEntity<T> v) {
        assertTrue(String.valueOf(v.getAllErrorMessages()), v.isValid());
        return v.getEntity();
    }

    private SleepEvent sleep(long start, long end) {
        return LocalPatient.stamp(service, new SleepEvent(null, ConfirmationType.NORMAL, true, false, false, null, null,
                new Date(start), 0, new Date(end), 0, null, null, null));
    }

    private MigraineEvent migraine(long start, long end, int intensity) {
        MigraineEvent m = new MigraineEvent();
        m.setStartTime(new Date(start));
        m.setEndTime(new Date(end));
        m.setPainIntensity(intensity);
        m.setPainPositions(Collections.singleton(PainPosition.LEFT_EYE));
        return valid(service.recordMigraineEvent(LocalPatient.stamp(service, m)));
    }

    @Test
    public void sleepEventsAndTheSleepHabitAreRecorded() {
        String id = valid(service.recordSleepEvent(sleep(base, base + 8 * HOUR))).getClientId();
        assertEquals(base + 8 * HOUR, service.findSleepEvent(id).getEndTime().getTime());
        assertEquals(1, service.findSleepInPeriod(new Date(base - HOUR), new Date(base + 9 * HOUR)).size());

        SleepHabit habit = new SleepHabit(service.getUserId(), false, 23, 30, 7, 15);
        valid(service.updateSleepHabit(habit));
        SleepHabit read = service.findSleepHabit();
        assertEquals(23, read.getSleepHour());
        assertEquals(30, read.getSleepMinute());
        assertEquals(7, read.getAwakeHour());
        assertEquals(15, read.getAwakeMinute());
    }

    @Test
    public void healthEventsAndHealthLogsAreRecorded() {
        HealthEvent period = LocalPatient.stamp(service, new HealthEvent(HealthEventType.PERIOD));
        period.setTitle("Period");
        period.setStartTime(new Date(base));
        period.setEndTime(new Date(base + 48 * HOUR));
        String eventId = valid(service.recordHealthEvent(period)).getClientId();
        assertEquals(HealthEventType.PERIOD, service.findHealthEvent(eventId).getHealthEventType());

        String m = migraine(base, base + 4 * HOUR, 6).getClientId();
        Date t = new Date(base + HOUR);
        Medication medication = valid(service.createReliefMedication(new Medication("Aspirin " + tag)));
        PainReliefAction relief = valid(service.createReliefAction(new PainReliefAction("Ice " + tag)));
        Symptom symptom = valid(service.createSymptom(new Symptom("Aura " + tag, null)));
        String type = BaseLogEntity.MIGRAINE_RELATION_TYPE;
        valid(service.createOrUpdateLog(new MedicationIntakeLogEntity("", t, t, 0, 0, medication, 500.0,
                ReliefScale.HELPFUL, null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new PainIntensityLogEntity("", t, t, 0, 0, 8, null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new ReliefEntryLogEntity("", t, t, 0, 0, relief, ReliefScale.SOMEWHAT_HELPFUL,
                null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new SymptomVariationLogEntity("", t, t, 0, 0, symptom, 3, null, m, type, t, null, null)));

        List<MedicationIntakeLogEntity> intakes = service.getLogsByMigraineId(m, MedicationIntakeLogEntity.class);
        assertEquals(1, intakes.size());
        assertEquals(medication.getName(), intakes.get(0).getMedication().getName());
        assertEquals(500.0, intakes.get(0).getDose(), 0.001);
        assertEquals(8, service.getLogsByMigraineId(m, PainIntensityLogEntity.class).get(0).getIntensity());
        ReliefEntryLogEntity reliefLog = service.getLogsByMigraineId(m, ReliefEntryLogEntity.class).get(0);
        assertEquals(relief.getName(), reliefLog.getReliefAction().getName());
        assertEquals(ReliefScale.SOMEWHAT_HELPFUL, reliefLog.getEfficacyScale());
        SymptomVariationLogEntity variation = service.getLogsByMigraineId(m, SymptomVariationLogEntity.class).get(0);
        assertEquals(symptom.getName(), variation.getSymptom().getName());
        assertEquals(3, variation.getIntensity());

        service.deleteMigraineEvent(service.getMigraineByClientId(m));
        assertTrue(service.getLogsByMigraineId(m, MedicationIntakeLogEntity.class).isEmpty());
        assertTrue(service.getLogsByMigraineId(m, SymptomVariationLogEntity.class).isEmpty());
    }

    @Test
    public void reportsAreBuiltFromRecordedData() {
        migraine(base, base + 2 * HOUR, 4);
        migraine(base + 48 * HOUR, base + 52 * HOUR, 8);
        valid(service.recordSleepEvent(sleep(base - 10 * HOUR, base - 3 * HOUR)));
        valid(service.recordSleepEvent(sleep(base + 38 * HOUR, base + 47 * HOUR)));
        Date from = new Date(base - 24 * HOUR);
        Date to = new Date(base + 72 * HOUR);
        List<MigraineEvent> migraines = service.findMigrainesInPeriod(from, to, true);
        assertEquals(2, migraines.size());

        assertEquals(8, service.getPainIntensityReport(migraines).getMax());
        assertEquals(4, service.getPainIntensityReport(migraines).getMin());
        assertNotNull(service.getPainPositionReport(migraines).getSignificantPainPositions().get(PainPosition.LEFT_EYE));
        assertEquals(2, service.getTimeSummaryReport(migraines).getTotalCount());
        SummaryStatisticsReport summary = service.getSummaryStatisticsReport(migraines, from.getTime(), to.getTime());
        assertEquals(2, summary.getCount());
        assertEquals(3 * HOUR, summary.getAverageDuration());
        assertEquals(Long.valueOf(8 * HOUR), service.getSleepDurationReport(from, to).getAverageSleepDuration());
    }
}
