/*
 * Exercises the migraine service through AppBackend.Session: it records and reads back sleep,
 * health events and health logs, builds reports from recorded migraines and sleep, and syncs a
 * migraine edited on a second device. Each test gets the service from MigraineServiceFactory in
 * signUp, along with a unique tag, a fresh patient and its own time base. The sleep and migraine
 * helpers build records through LocalPatient.stamp. valid asserts each service result it is given
 * and unwraps the entity, so a rejected record fails the test with its error messages.
 */
package com.garbenor.service.migraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garbenor.migraineapp.view.model.AllAttackTypeFilter;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import host.AppBackend;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import services.common.Tuple;
import services.common.ValidatedEntity;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MenstrualCycleStatus;
import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;
import services.migraine.healthlog.BaseLogEntity;
import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.PainIntensityLogEntity;
import services.migraine.healthlog.ReliefEntryLogEntity;
import services.migraine.healthlog.SymptomVariationLogEntity;
import services.migraine.migrainerel.PainPositionRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.migrainerel.PatientAuraRelation;
import services.migraine.migrainerel.PatientLocationRelation;
import services.migraine.migrainerel.SymptomRelation;
import services.migraine.parameters.RecordMigraineParameters;
import services.migraine.reports.PeriodSummaryReport;
import services.migraine.reports.ReliefScaleReportItem;
import services.migraine.reports.SummaryStatisticsReport;
import services.migraine.rest.client.migraine.MigraineServiceClient;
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

    /**
     * Shared by every test instance in the JVM; each signUp takes the next value, so tags, emails
     * and time bases differ from test to test.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * One hour in milliseconds; all times below are built from it.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * JUnit applies this rule around each test, so every backend call below runs inside its
     * session.
     */
    @Rule
    public final AppBackend.Session session = new AppBackend.Session();
    private MigraineService service;
    private String tag;
    private long base;

    @Before
    public void signUp() throws Exception {
        service = MigraineServiceFactory.getMigraineService();
        // nanoTime plus the counter, so names built from it (medications, triggers, the email)
        // differ from those of earlier tests even if nanoTime repeats.
        tag = System.nanoTime() + "-" + SEQ.incrementAndGet();
        // Shifts the base 1000 hours per test: for SEQ 2 it is 1,500,000,000,000 + 2 ×
        // 3,600,000,000 ms, so a window of about 100 hours around one base never reaches another
        // test's. SEQ * 1000 is int arithmetic before HOUR widens it to long.
        base = 1_500_000_000_000L + SEQ.get() * 1000 * HOUR;
        // Signs up a fresh patient per test with the tagged address; the pain-position test logs a
        // second device in with the same address.
        LocalPatient.signUp(service, "r" + tag + "@example.org");
    }

    /**
     * Fails the test with all of the entity's error messages when the service rejected it,
     * otherwise returns the saved entity.
     */
    private <T> T valid(ValidatedEntity<T> v) {
        assertTrue(String.valueOf(v.getAllErrorMessages()), v.isValid());
        return v.getEntity();
    }

    /**
     * Builds a sleep with NORMAL confirmation from start to end and passes it through
     * LocalPatient.stamp with this service, as the migraines and health events here are; the
     * caller still has to record it.
     */
    private SleepEvent sleep(long start, long end) {
        return LocalPatient.stamp(service, new SleepEvent(null, ConfirmationType.NORMAL, true, false, false, null, null,
                new Date(start), 0, new Date(end), 0, null, null, null));
    }

    /**
     * Records a migraine with the left eye as its only pain position, which the pain-position
     * report in reportsAreBuiltFromRecordedData looks up, and returns the validated record.
     */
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
        // An eight-hour sleep from base; the period query runs from an hour before to nine hours
        // after, which encloses it, so exactly one sleep comes back.
        String id = valid(service.recordSleepEvent(sleep(base, base + 8 * HOUR))).getClientId();
        assertEquals(base + 8 * HOUR, service.findSleepEvent(id).getEndTime().getTime());
        assertEquals(1, service.findSleepInPeriod(new Date(base - HOUR), new Date(base + 9 * HOUR)).size());

        // Round trip of the habit: 23:30 to sleep and 7:15 to wake, each read back through its own
        // getter.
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
        // A PERIOD health event lasting 48 hours; only its type is checked on reading it back.
        HealthEvent period = LocalPatient.stamp(service, new HealthEvent(HealthEventType.PERIOD));
        period.setTitle("Period");
        period.setStartTime(new Date(base));
        period.setEndTime(new Date(base + 48 * HOUR));
        String eventId = valid(service.recordHealthEvent(period)).getClientId();
        assertEquals(HealthEventType.PERIOD, service.findHealthEvent(eventId).getHealthEventType());

        // A four-hour migraine; every log below is tied to it through its client id and
        // MIGRAINE_RELATION_TYPE and stamped one hour in.
        String m = migraine(base, base + 4 * HOUR, 6).getClientId();
        Date t = new Date(base + HOUR);
        // Items named with the tag, so the names asserted below cannot match another test's items.
        Medication medication = valid(service.createReliefMedication(new Medication("Aspirin " + tag)));
        PainReliefAction relief = valid(service.createReliefAction(new PainReliefAction("Ice " + tag)));
        Symptom symptom = valid(service.createSymptom(new Symptom("Aura " + tag, null)));
        String type = BaseLogEntity.MIGRAINE_RELATION_TYPE;
        // One log of each of the four kinds: a 500 dose rated HELPFUL, pain intensity 8, relief
        // rated SOMEWHAT_HELPFUL and symptom intensity 3 are the values checked below.
        valid(service.createOrUpdateLog(new MedicationIntakeLogEntity("", t, t, 0, 0, medication, 500.0,
                ReliefScale.HELPFUL, null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new PainIntensityLogEntity("", t, t, 0, 0, 8, null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new ReliefEntryLogEntity("", t, t, 0, 0, relief, ReliefScale.SOMEWHAT_HELPFUL,
                null, m, type, t, null, null)));
        valid(service.createOrUpdateLog(new SymptomVariationLogEntity("", t, t, 0, 0, symptom, 3, null, m, type, t, null, null)));

        // Logs are read back per class, so each kind is found by its own query against the
        // migraine's client id.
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

        // Deleting the migraine, looked up again by client id, also removes its logs; two of the
        // four log kinds are checked to be empty.
        service.deleteMigraineEvent(service.getMigraineByClientId(m));
        assertTrue(service.getLogsByMigraineId(m, MedicationIntakeLogEntity.class).isEmpty());
        assertTrue(service.getLogsByMigraineId(m, SymptomVariationLogEntity.class).isEmpty());
    }

    @Test
    public void reportsAreBuiltFromRecordedData() {
        // Two migraines (2 h at intensity 4, then 4 h at intensity 8 two days later) and two
        // nights (7 h ending 3 h before the first, 9 h ending an hour before the second) give the
        // averages asserted below. Duration is (2+4)/2 = 3 h and sleep is (7+9)/2 = 8 h. Since
        // each night precedes one migraine, the average sleep before a migraine is also 8 h.
        migraine(base, base + 2 * HOUR, 4);
        migraine(base + 48 * HOUR, base + 52 * HOUR, 8);
        valid(service.recordSleepEvent(sleep(base - 10 * HOUR, base - 3 * HOUR)));
        valid(service.recordSleepEvent(sleep(base + 38 * HOUR, base + 47 * HOUR)));
        Date from = new Date(base - 24 * HOUR);
        Date to = new Date(base + 72 * HOUR);
        // The window from a day before base to three days after holds both migraines; the third
        // argument is passed as true.
        List<MigraineEvent> migraines = service.findMigrainesInPeriod(from, to, true);
        assertEquals(2, migraines.size());

        // Max and min come from the two intensities, 8 and 4.
        assertEquals(8, service.getPainIntensityReport(migraines).getMax());
        assertEquals(4, service.getPainIntensityReport(migraines).getMin());
        // Only a non-null entry is required for LEFT_EYE, the position the migraine helper sets.
        assertNotNull(service.getPainPositionReport(migraines).getSignificantPainPositions().get(PainPosition.LEFT_EYE));
        assertEquals(2, service.getTimeSummaryReport(migraines).getTotalCount());
        SummaryStatisticsReport summary = service.getSummaryStatisticsReport(migraines, from.getTime(), to.getTime());
        assertEquals(2, summary.getCount());
        assertEquals(3 * HOUR, summary.getAverageDuration());
        assertEquals(Long.valueOf(8 * HOUR), service.getSleepDurationReport(from, to).getAverageSleepDuration());
        assertEquals(Long.valueOf(8 * HOUR), service.getSleepMigraineCorrelationReport(migraines, from, to).getAvgSleepBeforeMigraine());

        // The date base+26h falls between the two migraines; the asserts expect comparison[0] to
        // hold only the first (one attack, intensity 4) and comparison[1] the second (4 hours,
        // intensity 8).
        PeriodSummaryReport[] comparison = service.getTreatmentComparison(new Date(base + 26 * HOUR), 2, new AllAttackTypeFilter());
        assertEquals(1, comparison[0].getAttacks());
        assertEquals(4f, comparison[0].getAveragePainIntensity(), 0.001);
        assertEquals(4 * HOUR, comparison[1].getAverageDuration());
        assertEquals(8f, comparison[1].getAveragePainIntensity(), 0.001);
    }

    /**
     * Checks only the first row: its key's name, read through a cast to services.common.Named, and
     * its count.
     */
    private static void assertTop(String name, int count, List<? extends Tuple<?, Integer>> rows) {
        assertEquals(name, ((services.common.Named<?>) rows.get(0).getKey()).getName());
        assertEquals(Integer.valueOf(count), rows.get(0).getValue());
    }

    @Test
    public void itemReportsCountWhatTheMigrainesHold() {
        // All six items carry the tag, so their names belong to this test alone.
        PainTrigger trigger = valid(service.createTrigger(new PainTrigger("Stress " + tag)));
        Medication medication = valid(service.createReliefMedication(new Medication("Ibuprofen " + tag)));
        PainReliefAction relief = valid(service.createReliefAction(new PainReliefAction("Rest " + tag)));
        Symptom symptom = valid(service.createSymptom(new Symptom("Nausea " + tag, null)));
        PatientAura aura = valid(service.createPatientAura(new PatientAura("Zigzag " + tag, null)));
        PatientLocation location = valid(service.createLocation(new PatientLocation("Office " + tag, null)));
        // Two three-hour migraines 48 hours apart share the same trigger, symptom, aura and
        // location, so each of those reports tops out at a count of 2.
        for (int i = 0; i < 2; i++) {
            MigraineEvent m = new MigraineEvent();
            m.setStartTime(new Date(base + i * 48 * HOUR));
            m.setEndTime(new Date(base + i * 48 * HOUR + 3 * HOUR));
            m.setTriggers(Collections.singleton(new PainTriggerRelation(trigger)));
            m.setSymptoms(Collections.singleton(new SymptomRelation(symptom)));
            m.setAuras(Collections.singleton(new PatientAuraRelation(aura)));
            m.setLocation(new PatientLocationRelation(location));
            // YES only on the first migraine: the menstrual report gives 1 of 2 = 0.5 yes and 0
            // soon.
            m.setMenstrualCycleStatus(i == 0 ? MenstrualCycleStatus.YES : MenstrualCycleStatus.NO);
            Multimap<ReliefScale, MedicationIntake> intakes = HashMultimap.create();
            // Doses 200 and 400, each taken an hour into its migraine, sum to the 600 the dosage
            // report gives. One HELPFUL and one SOMEWHAT_HELPFUL rating make the medication's
            // relief row 2 records, split 1 and 1.
            intakes.put(i == 0 ? ReliefScale.HELPFUL : ReliefScale.SOMEWHAT_HELPFUL,
                    new MedicationIntake(medication, 200 * (i + 1), new Date(base + i * 48 * HOUR + HOUR), 0));
            m.setMedicationIntakes(intakes);
            Multimap<ReliefScale, PainReliefActionRelation> reliefs = HashMultimap.create();
            // The relief action is rated UNHELPFUL both times, so its row has no helpful records.
            reliefs.put(ReliefScale.UNHELPFUL, new PainReliefActionRelation(relief));
            m.setPainReliefActions(reliefs);
            valid(service.recordMigraineEvent(LocalPatient.stamp(service, m)));
        }
        // The second migraine ends at base+51h, inside this window.
        List<MigraineEvent> migraines = service.findMigrainesInPeriod(new Date(base - HOUR), new Date(base + 52 * HOUR), true);
        assertEquals(2, migraines.size());

        assertTop(aura.getName(), 2, service.getAuraSummaryReport(migraines));
        assertTop(location.getName(), 2, service.getLocationSummaryReport(migraines));
        assertTop(symptom.getName(), 2, service.getSymptomSummaryReport(migraines));
        // Only the first trigger's name is compared, not its count.
        PainTrigger<?> topTrigger = service.getPainTriggersSummaryReport(migraines).get(0).getKey();
        assertEquals(trigger.getName(), topTrigger.getName());
        List<MedicationIntake> doses = service.getMedicationDosageSummaryReport(migraines);
        assertEquals(medication.getName(), doses.get(0).getBaseNPC().getName());
        assertEquals(600.0, doses.get(0).getDose(), 0.001);
        assertEquals(0.5, service.getMenstrualCycleReport(migraines).getYesPercentage(), 0.001);
        assertEquals(0.0, service.getMenstrualCycleReport(migraines).getSoonPercentage(), 0.001);

        // Two rows, one per rated item: the medication first, then the relief action.
        List<ReliefScaleReportItem> reliefItems = service.getReliefScaleItems(migraines);
        assertEquals(2, reliefItems.size());
        assertEquals(medication.getName(), reliefItems.get(0).getRelief().getName());
        assertEquals(2, reliefItems.get(0).getTotalRecordsCount());
        assertEquals(1, reliefItems.get(0).getHelpfulRecordsCount());
        assertEquals(1, reliefItems.get(0).getSomewhatHelpfulRecordsCount());
        assertEquals(relief.getName(), reliefItems.get(1).getRelief().getName());
        assertEquals(0, reliefItems.get(1).getHelpfulRecordsCount());
    }

    @Test
    public void aPainPositionChosenAgainOnAnotherDeviceTakesItsNewSelectionTime() {
        // Selection times t1 and t2 are two hours and one hour before now, so t2 is the later
        // choice.
        long now = System.currentTimeMillis();
        long t1 = now - 2 * HOUR;
        long t2 = now - HOUR;
        long patientId = service.getUserId();
        // A second device of the account records a migraine with the left eye chosen at t1.
        MigraineServiceClient other = AppBackend.INSTANCE.secondDevice("r" + tag + "@example.org", "secret1");
        // The migraine runs from three hours before now to half an hour before, so both selection
        // times fall inside it.
        MigraineEvent theirs = AppBackend.INSTANCE.migraine(now - 3 * HOUR, now - HOUR / 2);
        theirs.setDeviceId("device-2");
        theirs.setAppId("1");
        theirs.setPainPositionRelations(new HashSet<>(Collections.singleton(new PainPositionRelation(PainPosition.LEFT_EYE, t1))));
        // The validated result carries the server id used by the update below.
        theirs = valid(other.recordMigraine(patientId, new RecordMigraineParameters(theirs)));
        // Pulls the other device's record into this device's store; the check after reads it by
        // client id.
        service.syncServerData(true);
        String id = theirs.getClientId();
        assertEquals(t1, service.getMigraineByClientId(id).getPainPositionRelations().iterator().next().getSelectionTime());

        // There the same position is chosen again at t2; this device's next sync must store t2.
        theirs.setPainPositionRelations(new HashSet<>(Collections.singleton(new PainPositionRelation(PainPosition.LEFT_EYE, t2))));
        // The update carries a current modification time, later than the first record's.
        theirs.setLastModifiedTime(new Date());
        valid(other.updateMigraine(patientId, theirs.getServerId(), new RecordMigraineParameters(theirs)));
        service.syncServerData(true);
        // Second pull; the read-back must hold one relation, for the left eye with t2, so the new
        // choice replaced the old one instead of being added beside it.
        Set<PainPositionRelation> read = service.getMigraineByClientId(id).getPainPositionRelations();
        assertEquals(1, read.size());
        assertEquals(PainPosition.LEFT_EYE, read.iterator().next().getPainPosition());
        assertEquals(t2, read.iterator().next().getSelectionTime());
    }
}
