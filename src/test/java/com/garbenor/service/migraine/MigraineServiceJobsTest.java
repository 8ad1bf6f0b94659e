/*
 * Exercises the migraine service end to end. Before each test, signUp gets the service from
 * MigraineServiceFactory, makes a unique tag and email, and signs the patient in through
 * LocalPatient; the tests then record, query, update and delete data through that service. Names
 * carry the tag and event times are offset by the SEQ counter, so tests sharing the app database
 * do not see each other's rows. valid asserts that a ValidatedEntity passed, printing its error
 * messages otherwise, and unwraps the entity. migraine builds a stamped event from a start and an
 * optional end.
 */
package com.garbenor.service.migraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.AppBackend;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import services.common.Tuple;
import services.migraine.AttackType;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.Patient;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.migrainerel.PatientAuraRelation;
import services.migraine.migrainerel.PatientLocationRelation;
import services.migraine.migrainerel.SymptomRelation;

/**
 * The diary jobs through the service the app gets from MigraineServiceFactory, on the app's own
 * database, with a patient signed up against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MigraineServiceJobsTest {

    /**
     * Shared by all tests in the JVM. Each signUp increments it, and the tests multiply SEQ.get()
     * into time offsets.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final long HOUR = 3_600_000L;

    @Rule
    public final AppBackend.Session session = new AppBackend.Session();
    private MigraineService service;
    private String tag;
    private String email;

    @Before
    public void signUp() throws Exception {
        service = MigraineServiceFactory.getMigraineService();
        // The counter keeps the tag unique even if two sign-ups read the same nanoTime.
        tag = System.nanoTime() + "-" + SEQ.incrementAndGet();
        email = "p" + tag + "@example.org";
        LocalPatient.signUp(service, email);
    }

    /**
     * Uses the error messages as the assertion text, so a rejected entity shows why it was
     * rejected.
     */
    private <T> T valid(services.common.ValidatedEntity<T> v) {
        assertTrue(String.valueOf(v.getAllErrorMessages()), v.isValid());
        return v.getEntity();
    }

    /**
     * A null end leaves the end time unset, which is how the tests below record an ongoing
     * migraine.
     */
    private MigraineEvent migraine(long start, Long end) {
        MigraineEvent m = new MigraineEvent();
        m.setStartTime(new Date(start));
        m.setEndTime(end == null ? null : new Date(end));
        return LocalPatient.stamp(service, m);
    }

    @Test
    public void patientProfileIsStoredReadBackAndUpdated() {
        // The profile was stored by the first sync in signUp, so its email must match the sign-up.
        Patient profile = service.getUserProfile();
        assertEquals(email, profile.getEmail());

        profile.setFirstName("Beth");
        valid(service.updatePatient(profile));

        assertEquals("Beth", service.getUserProfile().getFirstName());
    }

    @Test
    public void migraineIsRecordedReadBackWholeUpdatedAndDeleted() {
        // Each named item carries the tag, so it is distinct from items other tests created.
        AttackType attackType = valid(service.createAttackType(new AttackType("Cluster " + tag)));
        PainTrigger trigger = valid(service.createTrigger(new PainTrigger("Stress " + tag)));
        Medication medication = valid(service.createReliefMedication(new Medication("Ibuprofen " + tag)));
        PainReliefAction relief = valid(service.createReliefAction(new PainReliefAction("Rest " + tag)));
        Symptom symptom = valid(service.createSymptom(new Symptom("Nausea " + tag, null)));
        PatientAura aura = valid(service.createPatientAura(new PatientAura("Zigzag " + tag, null)));
        PatientActivity activity = valid(service.createPatientActivity(new PatientActivity("Work " + tag, null)));
        PatientLocation location = valid(service.createLocation(new PatientLocation("Office " + tag, null)));

        // With SEQ at 3, the start is 1,600,000,000,000 ms plus 300 h, so each test's migraines
        // fall into a separate window.
        long start = 1_600_000_000_000L + SEQ.get() * 100 * HOUR;
        MigraineEvent m = migraine(start, start + 5 * HOUR);
        m.setPainIntensity(7);
        m.setPainPositions(new HashSet<>(java.util.Arrays.asList(PainPosition.LEFT_EYE, PainPosition.LEFT_TEMPLE)));
        m.setAttackTypes(Collections.singleton(new AttackTypeRelation(attackType)));
        m.setTriggers(Collections.singleton(new PainTriggerRelation(trigger)));
        // Intakes and relief actions are keyed by how much they helped. The read-back below
        // expects the HELPFUL intake among the helpful medications and the UNHELPFUL action among
        // the unhelpful relief actions.
        Multimap<ReliefScale, MedicationIntake> intakes = HashMultimap.create();
        intakes.put(ReliefScale.HELPFUL, new MedicationIntake(medication, 400, new Date(start + HOUR), 0));
        m.setMedicationIntakes(intakes);
        Multimap<ReliefScale, PainReliefActionRelation> reliefs = HashMultimap.create();
        reliefs.put(ReliefScale.UNHELPFUL, new PainReliefActionRelation(relief));
        m.setPainReliefActions(reliefs);
        m.setSymptoms(Collections.singleton(new SymptomRelation(symptom)));
        m.setAuras(Collections.singleton(new PatientAuraRelation(aura)));
        m.setAffectedActivities(Collections.singleton(new PatientActivityRelation(activity)));
        m.setLocation(new PatientLocationRelation(location));
        m.setUserNotes("dark room");
        // The returned entity's client id is the key for reading the event back.
        String id = valid(service.recordMigraineEvent(m)).getClientId();

        MigraineEvent read = service.getMigraineByClientId(id);
        assertEquals(start, read.getStartTime().getTime());
        assertEquals(start + 5 * HOUR, read.getEndTime().getTime());
        assertEquals(Integer.valueOf(7), read.getPainIntensityRelationValue());
        // Compared as value sets, since the order of the positions is not fixed.
        assertEquals(m.getPainPositionRelationValueSet(), read.getPainPositionRelationValueSet());
        assertEquals(attackType.getName(), read.getAttackTypes().iterator().next().getBaseNPC().getName());
        assertEquals(trigger.getName(), read.getTriggers().iterator().next().getBaseNPC().getName());
        MedicationIntake intake = read.getHelpfulMedications().iterator().next();
        assertEquals(medication.getName(), intake.getBaseNPC().getName());
        assertEquals(400, intake.getDose(), 0.001);
        assertEquals(start + HOUR, intake.getIntakeTime().getTime());
        assertEquals(relief.getName(), read.getUnhelpfulReliefActions().iterator().next().getBaseNPC().getName());
        assertEquals(symptom.getName(), read.getSymptoms().iterator().next().getBaseNPC().getName());
        assertEquals(aura.getName(), read.getAuras().iterator().next().getBaseNPC().getName());
        assertEquals(activity.getName(), read.getAffectedActivities().iterator().next().getBaseNPC().getName());
        assertEquals(location.getName(), read.getLocation().getBaseNPC().getName());
        assertEquals("dark room", read.getUserNotes());

        // Recording the read-back event again updates it under the same client id. The trigger
        // count checked below shows that relations left untouched stay at one.
        read.setPainIntensity(4);
        read.setUserNotes("better");
        valid(service.recordMigraineEvent(read));
        MigraineEvent updated = service.getMigraineByClientId(id);
        assertEquals(Integer.valueOf(4), updated.getPainIntensityRelationValue());
        assertEquals("better", updated.getUserNotes());
        assertEquals(1, updated.getTriggers().size());

        // After deletion, a search spanning the migraine with one hour on either side must come
        // back empty.
        service.deleteMigraineEvent(updated);
        assertTrue(service.findMigrainesInPeriod(new Date(start - HOUR), new Date(start + 6 * HOUR), true).isEmpty());
    }

    @Test
    public void migrainesAreFoundInAPeriodLastOngoingAndOverlapping() {
        long start = 1_700_000_000_000L + SEQ.get() * 100 * HOUR;
        String first = valid(service.recordMigraineEvent(migraine(start, start + 3 * HOUR))).getClientId();
        // The second migraine lies inside the first: the first runs from start to start + 3 h, the
        // second from start + 1 h to start + 2 h.
        String second = valid(service.recordMigraineEvent(migraine(start + HOUR, start + 2 * HOUR))).getClientId();

        List<MigraineEvent> inPeriod = service.findMigrainesInPeriod(new Date(start - HOUR), new Date(start + 4 * HOUR), true);
        assertEquals(2, inPeriod.size());
        // The later start comes first: second starts an hour after first.
        assertEquals(second, inPeriod.get(0).getClientId());
        assertEquals(first, inPeriod.get(1).getClientId());
        // The inner migraine overlaps the outer one, and the outer one is overlapped; nothing
        // overlaps the inner one.
        assertTrue(service.isMigraineOverlapping(second));
        assertTrue(service.isMigraineOverlapped(first));
        assertFalse(service.isMigraineOverlapped(second));
        assertFalse(service.getOverlappingRecordsWithMigraineById(first).isEmpty());

        // One hour back plus SEQ minutes: with SEQ at 2 the start is 58 minutes ago, so the
        // ongoing migraines of different tests start at different times.
        long now = System.currentTimeMillis() - HOUR + SEQ.get() * 60_000L;
        String ongoing = valid(service.recordMigraineEvent(migraine(now, null))).getClientId();
        // Having no end and the latest start, it is both the last ongoing migraine and the last
        // migraine.
        assertEquals(ongoing, service.getLastOngoingMigraine().getClientId());
        assertEquals(ongoing, service.getLastMigraine().getClientId());
    }

    @Test
    public void namedPatientCustomizablesAreCreatedHiddenReorderedAndSuggested() {
        Symptom a = valid(service.createSymptom(new Symptom("Alpha " + tag, null)));
        Symptom b = valid(service.createSymptom(new Symptom("Beta " + tag, null)));
        long start = 1_650_000_000_000L + SEQ.get() * 100 * HOUR;
        MigraineEvent m = migraine(start, start + HOUR);
        m.setSymptoms(Collections.singleton(new SymptomRelation(b)));
        valid(service.recordMigraineEvent(m));

        // Only b is used in a migraine, so b must rank ahead of a. The check ia > ib with ib >= 0
        // also proves that both were found, since -1 marks not found.
        List<Map<String, Object>> frequent = service.findFrequentNPC(Symptom.class, true, true, 0);
        int ia = -1, ib = -1;
        for (int i = 0; i < frequent.size(); i++) {
            Object name = frequent.get(i).get(com.garbenor.service.migraine.dao.NamedPatientCustomizableBaseDAO.NPC_NAME_KEY);
            if (a.getName().equals(name)) ia = i;
            if (b.getName().equals(name)) ib = i;
        }
        assertTrue(ib >= 0 && ia > ib);

        // The new order is stored as a NamedPatientCustomizableOrder row per type. The loop looks
        // for a SYMPTOM row listing b's server id before a's.
        service.updateNamedPatientCustomizablesOrder(java.util.Arrays.asList(b, a));
        boolean reordered = false;
        for (services.migraine.NamedPatientCustomizableOrder order : com.garbenor.android.common.dao.DaoUtils.findAll(
                services.migraine.NamedPatientCustomizableOrder.class,
                com.garbenor.migraineapp.controller.MainApplication.getDaoContext().getTransactionManager())) {
            reordered |= order.getNamedPatientCustomizableType() == services.migraine.NamedPatientCustomizableType.SYMPTOM
                    && order.getNamedPatientCustomizableIds().equals(java.util.Arrays.asList(b.getServerId(), a.getServerId()));
        }
        assertTrue(reordered);

        // A hidden symptom must drop out of the frequent list even though it still exists.
        service.hideNamedPatientCustomizable(a);
        for (Map<String, Object> npc : service.findFrequentNPC(Symptom.class, true, true, 0)) {
            assertFalse(a.getName().equals(npc.get(com.garbenor.service.migraine.dao.NamedPatientCustomizableBaseDAO.NPC_NAME_KEY)));
        }

        boolean suggested = false;
        // Each suggestion pairs a name frequency with a flag; a case-insensitive match on b's name
        // with the flag set must be among them.
        for (services.common.Tuple<services.migraine.NameFrequency, Boolean> s : service.findNameSuggestions("Beta", Symptom.class, 10)) {
            suggested |= s.getKey().getName().equalsIgnoreCase(b.getName()) && s.getValue();
        }
        assertTrue(suggested);
    }

    @Test
    public void dailyTriggersAreRecordedAndGiveTheirLikelihood() {
        String name = valid(service.createTrigger(new PainTrigger("Wine " + tag))).getName();
        long day = 86_400_000L;
        // Rounded down to a whole day in ms, then moved 20 days per SEQ value so that each test's
        // ten days stay apart.
        long first = 1_550_000_000_000L / day * day + SEQ.get() * 20 * day;
        Map<Date, Set<String>> added = new HashMap<>();
        // All ten days get the trigger; only the first eight also get a migraine, from three to
        // five hours after the day's start.
        for (int i = 0; i < 10; i++) {
            added.put(new Date(first + i * day), Collections.singleton(name));
            if (i < 8) {
                valid(service.recordMigraineEvent(migraine(first + i * day + 3 * HOUR, first + i * day + 5 * HOUR)));
            }
        }
        // One entry comes back for each of the ten added days.
        assertEquals(10, service.addOrRemoveDailyPainTriggers(added, null).size());

        List<services.migraine.DailyPainTrigger> found =
                service.findDailyTriggers(new Date(first), new Date(first + 10 * day));
        int seen = 0;
        for (services.migraine.DailyPainTrigger t : found) {
            seen += name.equals(t.getName()) ? 1 : 0;
        }
        // The trigger is found once on each of the ten days in the window from first to first + 10
        // days.
        assertEquals(10, seen);
        // 8 of the 10 trigger days had a migraine, so the likelihood is 8 / 10 = 80 percent.
        assertEquals(80.0, service.getTriggerLikelihood(name), 0.001);
        // The likely-triggers insight leaves out the "none" triggers by their names.
        assertEquals(Collections.singletonList(name),
                Tuple.fromTuples(service.getHighlyLikelyTriggers(new Date(first), new Date(first + 10 * day))));

        // Removed triggers no longer count: 8 days are left, fewer than a likelihood needs.
        Map<Date, Set<String>> removed = new HashMap<>();
        // Removing the first two days leaves days 2 to 9, of which only days 2 to 7 had a
        // migraine.
        removed.put(new Date(first), Collections.singleton(name));
        removed.put(new Date(first + day), Collections.singleton(name));
        service.addOrRemoveDailyPainTriggers(null, removed);
        // Six of the eight remaining days would give 75 percent, but -1.0 is returned instead.
        assertEquals(-1.0, service.getTriggerLikelihood(name), 0.001);
    }
}
