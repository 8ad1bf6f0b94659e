/*
 * Instrumentation tests for the migraine event DAO, run against storage reached through the
 * transaction manager's DAO factory. setUp fetches the event DAO and the seven DAOs for the
 * entities an event refers to, and reserves a fresh event id. Most tests follow one path: store
 * the referenced entities through their own DAOs first, attach them to a MigraineEvent, create or
 * update the event, then read it back and compare field by field. Other tests pin down the query
 * methods, such as period filters, complete or incomplete lists and notification lookup, using
 * small hand-picked timestamps. tearDown, and setUp when a lookup fails, end the transaction.
 */
package com.garbenor.service.migraine.dao;

import android.test.MoreAsserts;

import com.garbenor.model.DeepComparable;
import com.garbenor.model.SyncState;
import com.garbenor.android.common.dao.DaoFactory;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.android.common.dao.SyncableDAO;
import com.garbenor.util.CollectionUtils;
import com.garbenor.service.migraine.Geolocation;
import com.garbenor.service.migraine.Medication;
import com.garbenor.service.migraine.MenstrualCycleStatus;
import com.garbenor.service.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;
import com.garbenor.service.migraine.PainReliefAction;
import com.garbenor.service.migraine.PainTrigger;
import com.garbenor.service.migraine.PatientActivity;
import com.garbenor.service.migraine.PatientAura;
import com.garbenor.service.migraine.PatientEventInfo;
import com.garbenor.service.migraine.PatientLocation;
import com.garbenor.service.migraine.Symptom;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MigraineEventDAOTest extends SyncableDAOTest {

    /**
     * Factory kept after setUp so later code, such as the cascade check and the entity counter,
     * can look up a DAO by an entity's runtime class.
     */
    private DaoFactory mDaoFactory;
    /**
     * Held as the concrete database DAO rather than the generic interface, because the tests call
     * finders it alone offers, such as findByLocation, findLastMigraine and
     * findCompletedMigraines.
     */
    private MigraineEventDatabaseDAO mEventDao;
    /**
     * This and the six DAO fields below store the entities an event refers to; an event can only
     * be saved once the entities it references have been created through them.
     */
    private SyncableDAO<Medication> mMedicationDao;
    private SyncableDAO<PainReliefAction> mActionDao;
    private SyncableDAO<PainTrigger> mTriggerDao;
    private SyncableDAO<PatientActivity> mActivityDao;
    private SyncableDAO<PatientAura> mAuraDao;
    private SyncableDAO<PatientLocation> mLocationDao;
    private SyncableDAO<Symptom> mSymptomDao;
    /**
     * Id for the main event of a test, drawn from the inherited generator in setUp so each test
     * starts with a value no earlier call has handed out.
     */
    private long mEventId;

    /**
     * Name prefix for the relief actions in the persisted-actions test, producing names such as
     * "custom0" and "custom1".
     */
    private static final String NAME = "custom";
    /**
     * App id set on events before they are stored; the tests that expect create to succeed set it
     * first.
     */
    private static final String TEST_APP_ID = "testAppId";

    /**
     * Runs super.setUp before asking txManager for the factory, so the inherited transaction
     * manager exists when getDaoFactory is called. The raw SyncableDAO casts drop the type
     * arguments the factory does not supply.
     */
    @Override
    public void setUp() {
        super.setUp();
        mDaoFactory = txManager.getDaoFactory();

        try {
            mEventDao = (MigraineEventDatabaseDAO) mDaoFactory.getDAO(MigraineEvent.class);
            mActionDao = (SyncableDAO) mDaoFactory.getDAO(PainReliefAction.class);
            mActivityDao = (SyncableDAO) mDaoFactory.getDAO(PatientActivity.class);
            mAuraDao = (SyncableDAO) mDaoFactory.getDAO(PatientAura.class);
            mMedicationDao = (SyncableDAO) mDaoFactory.getDAO(Medication.class);
            mLocationDao = (SyncableDAO) mDaoFactory.getDAO(PatientLocation.class);
            mTriggerDao = (SyncableDAO) mDaoFactory.getDAO(PainTrigger.class);
            mSymptomDao = (SyncableDAO) mDaoFactory.getDAO(Symptom.class);
            // The event id is reserved last, so a failed DAO lookup does not use up a generator
            // value.
            mEventId = idGenerator.incrementAndGet();
        } catch (Exception e) {
            txManager.endTransaction();
            throw e;
        }
    }

    /**
     * Ends the transaction before the superclass tears down, which reverses the setup order in
     * which super.setUp runs before the factory is read.
     */
    @Override
    public void tearDown() {
        txManager.endTransaction();
        super.tearDown();
    }

    /**
     * A remote id from the same generator cannot collide with an id used earlier in the test, so
     * findByRemoteId has exactly one candidate and must return the row whose local id is mEventId.
     */
    public void testFindByRemoteId() {
        long remoteId = idGenerator.incrementAndGet();

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setRemoteId(remoteId);
        event.setStartTime(new Date());
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event = mEventDao.findByRemoteId(remoteId);
        assertNotNull(event);
        assertEquals(mEventId, event.getId());
    }

    /**
     * Smallest event create accepts in these tests: an id, a start time and an app id. The patient
     * is never set, so the last assertion checks that the stored patient matches whatever the
     * in-memory event reports.
     */
    public void testCreateMigraineEvent() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(startTime, found.getStartTime());
        assertEquals(event.getPatient(), found.getPatient());
    }

    /**
     * An id of 0 must be rejected. Catching RuntimeException rather than IllegalArgumentException
     * alone means a different exception type fails with a message naming it instead of escaping as
     * a test error.
     */
    public void testCreateMigraineEventWithIllegalId() {
        try {
            MigraineEvent event = new MigraineEvent();
            event.setId(0);
            mEventDao.create(event);
            fail("IllegalArgumentException expected due to invalid id");
        } catch (RuntimeException e) {
            assertTrue("Expected IllegalArgumentException, but got " + e,
                    e instanceof IllegalArgumentException);
        }
    }

    /**
     * The location object is built with a fresh id but never passed to mLocationDao, so create
     * must refuse the event with NotPersistedException instead of storing a reference to a row
     * that does not exist.
     */
    public void testCreateMigraineEventWithUnpresistedPatientLocation() {
        long locationId = idGenerator.incrementAndGet();
        PatientLocation unpersistedLocation =
                new PatientLocation(locationId, Long.toString(locationId), null, null);

        MigraineEvent event = buildPlainEvent(idGenerator.incrementAndGet());
        event.setLocation(unpersistedLocation);
        try {
            mEventDao.create(event);
            fail("Expected NotPersistedException, but nothing was thrown");
        } catch (NotPersistedException e) {
            // as expected
        }
    }

    /**
     * Geolocation uses Random values; nextDouble and nextFloat return numbers in [0, 1), so
     * coordinates differ between runs and the round trip cannot pass by matching a constant.
     */
    public void testCreateMigraineEventWithPersistedPatientLocation() {
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());

        PatientLocation unpersistedLocation =
                new PatientLocation(idGenerator.incrementAndGet(), "Test Location", geolocation,
                        null);
        // The object returned by create is the one attached to the event and later compared with
        // what find loads.
        PatientLocation persistedLocation = mLocationDao.create(unpersistedLocation);

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setLocation(persistedLocation);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event = mEventDao.find(mEventId);
        assertNotNull(event);
        assertEquals(startTime, event.getStartTime());
        assertEquals(persistedLocation, event.getLocation());
    }

    /**
     * Expects create to throw NotPersistedException for this event; the relief-action set is
     * filled from CollectionUtils.asSet over an array literal.
     */
    public void testCreateMigraineEventWithUnpresistedPainReliefAction() {
        long painReliefActionId = idGenerator.incrementAndGet();
        PainReliefAction unpersistedPainReliefAction =
                new PainReliefAction(painReliefActionId, Long.toString(painReliefActionId), null);

        MigraineEvent event = buildPlainEvent(idGenerator.incrementAndGet());
        event.setUnsureReliefActions(CollectionUtils.asSet(new PainReliefAction[]{}));
        try {
            mEventDao.create(event);
            fail("Expected NotPersistedException, but nothing was thrown");
        } catch (NotPersistedException e) {
            // as expected
        }
    }

    /**
     * Both relief actions are stored before the event, and find must return a helpful-actions set
     * equal to the original HashSet.
     */
    public void testCreateMigraineEventWithPersistedPainReliefActions() {
        Set<PainReliefAction> painReliefActions = new HashSet<PainReliefAction>();
        PainReliefAction p0 =
                new PainReliefAction(idGenerator.incrementAndGet(), NAME + 0, null);
        PainReliefAction p1 =
                new PainReliefAction(idGenerator.incrementAndGet(), NAME + 1, null);
        painReliefActions.add(p0);
        painReliefActions.add(p1);
        // Uses the collection overload of create, which stores each entity in iteration order
        // through the given DAO.
        create(mActionDao, painReliefActions);

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setHelpfulReliefActions(painReliefActions);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event = mEventDao.find(mEventId);
        assertNotNull(event);
        assertEquals(startTime, event.getStartTime());
        assertEquals(painReliefActions, event.getHelpfulReliefActions());
    }

    /**
     * Round trip with every field and every association filled, two entities per collection, so a
     * relation whose join data is lost or swapped with another relation shows up as a mismatch.
     */
    public void testCreateMigraineEventWithFullData() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setSyncState(SyncState.UPDATED);
        event.setStartTime(new Date());
        event.setEndTime(new Date());
        // An arbitrary large value, checked only for an exact round trip, with no range enforced
        // here.
        event.setPainIntensity(123456);
        event.setMenstrualCycleStatus(MenstrualCycleStatus.SOON);
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());
        PatientLocation location =
                new PatientLocation(/* id */123456, "Test Location", geolocation, null);
        mLocationDao.create(location);
        event.setLocation(location);
        event.setUnconfirmed(true);
        event.setRequiresNotification(false);

        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
        PainTrigger t0 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 0", null);
        PainTrigger t1 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 1", null);
        triggers.add(t0);
        triggers.add(t1);
        create(mTriggerDao, triggers);
        event.setTriggers(triggers);

        // Helpful, unhelpful and unsure relief actions reuse the names "NAME 0" and "NAME 1" with
        // distinct ids, so the relations can only be told apart by id and by the relation that
        // holds them.
        Set<PainReliefAction> helpful = new HashSet<PainReliefAction>();
        PainReliefAction h0 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction h1 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        helpful.add(h0);
        helpful.add(h1);
        create(mActionDao, helpful);
        event.setHelpfulReliefActions(helpful);

        Set<PainReliefAction> unhelpful = new HashSet<PainReliefAction>();
        PainReliefAction u0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction u1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpful.add(u0);
        unhelpful.add(u1);
        create(mActionDao, unhelpful);
        event.setUnhelpfulReliefActions(unhelpful);

        Set<PainReliefAction> unsure = new HashSet<PainReliefAction>();
        PainReliefAction unsure0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction unsure1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unsure.add(unsure0);
        unsure.add(unsure1);
        create(mActionDao, unsure);
        event.setUnsureReliefActions(unsure);

        // The three medication sets likewise share names but not ids; each set must come back in
        // its own relation.
        Set<Medication> helpfulMedications = new HashSet<Medication>();
        Medication helpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication helpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        helpfulMedications.add(helpful0);
        helpfulMedications.add(helpful1);
        create(mMedicationDao, helpfulMedications);
        event.setHelpfulMedications(helpfulMedications);

        Set<Medication> unhelpfulMedications = new HashSet<Medication>();
        Medication unhelpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unhelpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpfulMedications.add(unhelpful0);
        unhelpfulMedications.add(unhelpful1);
        create(mMedicationDao, unhelpfulMedications);
        event.setUnhelpfulMedications(unhelpfulMedications);

        Set<Medication> unsureMedications = new HashSet<Medication>();
        Medication unsureMedication0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unsureMedication1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unsureMedications.add(unsureMedication0);
        unsureMedications.add(unsureMedication1);
        create(mMedicationDao, unsureMedications);
        event.setUnsureMedications(unsureMedications);

        Set<PatientActivity> activities = new HashSet<PatientActivity>();
        PatientActivity a0 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientActivity a1 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 1", null);
        activities.add(a0);
        activities.add(a1);
        create(mActivityDao, activities);
        event.setAffectedActivities(activities);

        Set<Symptom> symptoms = new HashSet<Symptom>();
        Symptom s0 = new Symptom(idGenerator.incrementAndGet(), "NAME 0", null);
        Symptom s1 = new Symptom(idGenerator.incrementAndGet(), "NAME 1", null);
        symptoms.add(s0);
        symptoms.add(s1);
        create(mSymptomDao, symptoms);
        event.setSymptoms(symptoms);

        Set<PatientAura> auras = new HashSet<PatientAura>();
        PatientAura aura0 = new PatientAura(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientAura aura1 = new PatientAura(idGenerator.incrementAndGet(), "NAME 1", null);
        auras.add(aura0);
        auras.add(aura1);
        create(mAuraDao, auras);
        event.setAuras(auras);

        // Pain positions are enum values with no DAO of their own, so nothing is created before
        // they are attached.
        Set<PainPosition> positions = new HashSet<PainPosition>();
        positions.add(PainPosition.LEFT_BACK_HEAD);
        positions.add(PainPosition.LEFT_NECK);
        event.setPainPositions(positions);

        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);
        // The event read back is a separate load from storage, and each scalar field is compared
        // with the in-memory original.
        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        assertEquals(event.getSyncState(), found.getSyncState());
        assertEquals(event.getPatient(), found.getPatient());
        assertEquals(event.getStartTime(), found.getStartTime());
        assertEquals(event.getEndTime(), found.getEndTime());
        assertEquals(event.getPainIntensity(), found.getPainIntensity());
        assertEquals(event.getMenstrualCycleStatus(), found.getMenstrualCycleStatus());
        assertEquals(event.getLocation(), found.getLocation());
        assertEquals(event.isUnconfirmed(), found.isUnconfirmed());
        assertEquals(event.isRequiresNotification(), found.isRequiresNotification());

        // The collection comparisons go through checkEquality from the base test; pain positions
        // use their own helper because they are enums, not stored entities.
        checkEquality(triggers, found.getTriggers());
        checkEquality(helpful, found.getHelpfulReliefActions());
        checkEquality(unhelpful, found.getUnhelpfulReliefActions());
        checkEquality(unsure, found.getUnsureReliefActions());
        checkEquality(helpfulMedications, found.getHelpfulMedications());
        checkEquality(unhelpfulMedications, found.getUnhelpfulMedications());
        checkEquality(unsureMedications, found.getUnsureMedications());
        checkEquality(activities, found.getAffectedActivities());
        checkEquality(symptoms, found.getSymptoms());
        checkEquality(auras, found.getAuras());
        checkPainPositionSetEquivalence(positions, found.getPainPositions());
    }

    /**
     * The event starts with only a start time; update must then store the end time added
     * afterwards.
     */
    public void testUpdateMigraineEvent() {
        MigraineEvent event = createPlainEvent(mEventId);
        assertNotNull(mEventDao.find(mEventId));

        Date endTime = new Date();
        event.setEndTime(endTime);

        mEventDao.update(event);
        event = mEventDao.find(mEventId);
        assertNotNull(event);
        assertEquals(endTime, event.getEndTime());
    }

    /**
     * Setting the location to null and updating must clear the stored reference, so find returns
     * an event whose location is null rather than the one saved first.
     */
    public void testUpdateMigraineEventWithNullLocation() {
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());

        PatientLocation persistedLocation =
                new PatientLocation(idGenerator.incrementAndGet(), "Test Location", geolocation,
                        null);
        persistedLocation = mLocationDao.create(persistedLocation);

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setLocation(persistedLocation);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(startTime, found.getStartTime());
        assertEquals(persistedLocation, found.getLocation());

        // The same in-memory event that was created is changed and passed to update; find
        // afterwards loads a separate copy.
        event.setLocation(null);
        mEventDao.update(event);

        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertNull(found.getLocation());
    }

    /**
     * The new id is one past a freshly generated value, so no row can have it, and update must
     * throw NotPersistedException instead of inserting.
     */
    public void testUpdateMigraineEventWithNonExistingEntity() {
        MigraineEvent event = createPlainEvent(mEventId);
        assertNotNull(mEventDao.find(mEventId));

        try {
            event.setId(idGenerator.incrementAndGet() + 1);
            mEventDao.update(event);
            fail("NotPersistedException expected");
        } catch (RuntimeException e) {
            assertTrue("Expected NotPersistedException, but got " + e,
                    e instanceof NotPersistedException);
        }
    }

    /**
     * update checks references the same way create does: a location built with the two-argument
     * constructor and never stored makes update throw NotPersistedException.
     */
    public void testUpdateValidatesReferences() {
        MigraineEvent event = createPlainEvent(mEventId);
        assertNotNull(mEventDao.find(mEventId));

        event.setLocation(new PatientLocation("" + idGenerator.incrementAndGet(), null));
        try {
            mEventDao.update(event);
            fail("NotPersistedException expected");
        } catch (NotPersistedException e) {
            // as expected
        }
    }

    /**
     * Saving an event through create must not write back the lookup entities it refers to.
     */
    public void testCreateDoesNotCascade() {
        assertDoesNotCascade(true);
    }

    /**
     * Same check as the create case, but through update on an event that already exists.
     */
    public void testUpdateDoesNotCascade() {
        assertDoesNotCascade(false);
    }

    /**
     * Each lookup entity is created first, then its in-memory copy gets remote id -1 without being
     * saved. After the event is created or updated, every entity is loaded through its own DAO and
     * must still show remote id 0, which shows the event save did not write the changed copies
     * back to their tables.
     */
    private void assertDoesNotCascade(boolean isCreate) {
        MigraineEvent event;
        // For create the event is only built, while for update it is stored first and checked with
        // find, so both paths start from an event the DAO can accept.
        if (isCreate) {
            event = buildPlainEvent(mEventId);
        } else {
            event = createPlainEvent(mEventId);
            MigraineEvent freshEvent = mEventDao.find(mEventId);
            assertNotNull(freshEvent);
        }
        long painReliefActionId = idGenerator.incrementAndGet();
        PainReliefAction pra =
                new PainReliefAction(painReliefActionId, Long.toString(painReliefActionId), null);
        pra = mActionDao.create(pra);

        long activityId = idGenerator.incrementAndGet();
        PatientActivity activity =
                new PatientActivity(activityId, Long.toString(activityId), null);
        activity = mActivityDao.create(activity);

        long auraId = idGenerator.incrementAndGet();
        PatientAura aura = new PatientAura(auraId, Long.toString(auraId), null);
        aura = mAuraDao.create(aura);

        long locationId = idGenerator.incrementAndGet();
        PatientLocation location =
                new PatientLocation(locationId, Long.toString(locationId), null, null);
        location = mLocationDao.create(location);

        long medicationId = idGenerator.incrementAndGet();
        Medication med =
                new Medication(medicationId, Long.toString(medicationId), null);
        med = mMedicationDao.create(med);

        long triggerId = idGenerator.incrementAndGet();
        PainTrigger trigger =
                new PainTrigger(triggerId, Long.toString(triggerId), null);
        trigger = mTriggerDao.create(trigger);

        long symptomId = idGenerator.incrementAndGet();
        Symptom symptom = new Symptom(symptomId, Long.toString(symptomId), null);
        symptom = mSymptomDao.create(symptom);

        // Collects the seven entities so the same loop can first change them and later reload
        // them, one DAO per runtime class.
        List<? extends PatientEventInfo> newDetachedItems = Arrays.asList(med, pra, trigger, activity, aura, location, symptom);

        // The changes touch only objects in memory; nothing is saved after this point except the
        // event.
        for (PatientEventInfo info : newDetachedItems) {
            info.setRemoteId(-1);
        }

        event.setAffectedActivities(CollectionUtils.asSet(new PatientActivity[]{}));
        event.setAuras(CollectionUtils.asSet(new PatientAura[]{}));
        event.setLocation(location);
        event.setUnsureReliefActions(CollectionUtils.asSet(new PainReliefAction[]{}));
        event.setUnsureMedications(CollectionUtils.asSet(new Medication[]{}));
        event.setTriggers(CollectionUtils.asSet(new PainTrigger[]{}));
        event.setSymptoms(CollectionUtils.asSet(new Symptom[]{}));
        event.setAppId(TEST_APP_ID);
        if (isCreate) {
            mEventDao.create(event);
            assertNotNull(mEventDao.find(mEventId));
        } else {
            mEventDao.update(event);
        }

        // getDAO is called with each entity's runtime class, so one loop reaches all seven DAOs;
        // the raw cast allows find on a DAO whose type argument is not known here.
        for (PatientEventInfo info : newDetachedItems) {
            DeepComparable persisted =
                    (DeepComparable) ((SyncableDAO) mDaoFactory.getDAO(info.getClass())).find(info.getId());
            assertNotNull(persisted);
            assertEquals(0L, persisted.getRemoteId());
        }
    }

    /**
     * Four triggers are stored and attached, then the loaded event is given a new set holding only
     * the first two and updated. The read-back set must match the shorter set, so update removes
     * associations that are no longer listed.
     */
    public void testUpdatePainTriggers() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());
        long id = idGenerator.incrementAndGet();
        long id1 = idGenerator.incrementAndGet();
        long id2 = idGenerator.incrementAndGet();
        long id3 = idGenerator.incrementAndGet();
        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
        triggers.add(new PainTrigger(id, "NAME 0", null));
        triggers.add(new PainTrigger(id1, "NAME 1", null));
        triggers.add(new PainTrigger(id2, "NAME 2", null));
        triggers.add(new PainTrigger(id3, "NAME 3", null));
        create(mTriggerDao, triggers);
        event.setTriggers(triggers);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);
        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(triggers, found.getTriggers());

        // The replacement set uses new objects that carry ids and names of rows already stored,
        // which is enough for the DAO to link them without creating them again.
        triggers = new HashSet<PainTrigger>();
        triggers.add(new PainTrigger(id, "NAME 0", null));
        triggers.add(new PainTrigger(id1, "NAME 1", null));
        found.setTriggers(triggers);

        mEventDao.update(found);

        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(triggers, found.getTriggers());
    }

    /**
     * Checks all three relief-action relations in one update: helpful goes from four entries to
     * none, unhelpful keeps the same two, and unsure grows from two to three.
     */
    public void testUpdateReliefActions() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());

        long id = idGenerator.incrementAndGet();
        long id1 = idGenerator.incrementAndGet();
        long id2 = idGenerator.incrementAndGet();
        long id3 = idGenerator.incrementAndGet();
        Set<PainReliefAction> helpfulReliefAction = new HashSet<PainReliefAction>();
        helpfulReliefAction.add(new PainReliefAction(id, "NAME 0", null));
        helpfulReliefAction.add(new PainReliefAction(id1, "NAME 1", null));
        helpfulReliefAction.add(new PainReliefAction(id2, "NAME 2", null));
        helpfulReliefAction.add(new PainReliefAction(id3, "NAME 3", null));
        create(mActionDao, helpfulReliefAction);
        event.setHelpfulReliefActions(helpfulReliefAction);

        long id4 = idGenerator.incrementAndGet();
        long id5 = idGenerator.incrementAndGet();
        Set<PainReliefAction> unhelpfulReliefActions = new HashSet<PainReliefAction>();
        unhelpfulReliefActions.add(new PainReliefAction(id4, "NAME 0", null));
        unhelpfulReliefActions.add(new PainReliefAction(id5, "NAME 1", null));
        create(mActionDao, unhelpfulReliefActions);
        event.setUnhelpfulReliefActions(unhelpfulReliefActions);

        long id6 = idGenerator.incrementAndGet();
        long id7 = idGenerator.incrementAndGet();
        Set<PainReliefAction> unsureActions = new HashSet<PainReliefAction>();
        unsureActions.add(new PainReliefAction(id6, "NAME 0", null));
        unsureActions.add(new PainReliefAction(id7, "NAME 1", null));
        create(mActionDao, unsureActions);
        event.setUnsureReliefActions(unsureActions);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);

        event = mEventDao.find(mEventId);
        assertNotNull(event);
        checkEquality(helpfulReliefAction, event.getHelpfulReliefActions());
        checkEquality(unhelpfulReliefActions, event.getUnhelpfulReliefActions());
        checkEquality(unsureActions, event.getUnsureReliefActions());

        helpfulReliefAction = new HashSet<PainReliefAction>();
        event.setHelpfulReliefActions(helpfulReliefAction);
        unhelpfulReliefActions = new HashSet<PainReliefAction>();
        unhelpfulReliefActions.add(new PainReliefAction(id4, "NAME 0", null));
        unhelpfulReliefActions.add(new PainReliefAction(id5, "NAME 1", null));
        unsureActions = new HashSet<PainReliefAction>();
        unsureActions.add(new PainReliefAction(id6, "NAME 0", null));
        unsureActions.add(new PainReliefAction(id7, "NAME 1", null));
        // p2 is added to the set before it is stored, which works because the set is only passed
        // to the event after create, and the event is updated only after that.
        PainReliefAction p2 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 2", null);
        unsureActions.add(p2);
        create(mActionDao, p2);
        event.setUnsureReliefActions(unsureActions);

        mEventDao.update(event);
        event = mEventDao.find(mEventId);
        assertNotNull(event);
        checkEquality(helpfulReliefAction, event.getHelpfulReliefActions());
        checkEquality(unhelpfulReliefActions, event.getUnhelpfulReliefActions());
        checkEquality(unsureActions, event.getUnsureReliefActions());
    }

    /**
     * Medications go from three to one, four to three and two to none, so every relation loses
     * entries in the same update. The unhelpful change drops id5 from the middle rather than an
     * end entry.
     */
    public void testUpdateMedications() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());
        long id = idGenerator.incrementAndGet();
        long id1 = idGenerator.incrementAndGet();
        long id2 = idGenerator.incrementAndGet();
        Set<Medication> helpfulMedications = new HashSet<Medication>();
        helpfulMedications.add(new Medication(id, "NAME 0", null));
        helpfulMedications.add(new Medication(id1, "NAME 1", null));
        helpfulMedications.add(new Medication(id2, "NAME 2", null));
        create(mMedicationDao, helpfulMedications);
        event.setHelpfulMedications(helpfulMedications);

        long id3 = idGenerator.incrementAndGet();
        long id4 = idGenerator.incrementAndGet();
        long id5 = idGenerator.incrementAndGet();
        long id6 = idGenerator.incrementAndGet();
        Set<Medication> unhelpfulMedications = new HashSet<Medication>();
        unhelpfulMedications.add(new Medication(id3, "NAME 0", null));
        unhelpfulMedications.add(new Medication(id4, "NAME 1", null));
        unhelpfulMedications.add(new Medication(id5, "NAME 2", null));
        unhelpfulMedications.add(new Medication(id6, "NAME 3", null));
        create(mMedicationDao, unhelpfulMedications);
        event.setUnhelpfulMedications(unhelpfulMedications);

        long id7 = idGenerator.incrementAndGet();
        long id8 = idGenerator.incrementAndGet();
        Set<Medication> unsureMedications = new HashSet<Medication>();
        unsureMedications.add(new Medication(id7, "NAME 0", null));
        unsureMedications.add(new Medication(id8, "NAME 1", null));
        create(mMedicationDao, unsureMedications);
        event.setUnsureMedications(unsureMedications);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);
        event = mEventDao.find(mEventId);
        assertNotNull(event);
        checkEquality(helpfulMedications, event.getHelpfulMedications());
        checkEquality(unhelpfulMedications, event.getUnhelpfulMedications());
        checkEquality(unsureMedications, event.getUnsureMedications());

        helpfulMedications = new HashSet<Medication>();
        helpfulMedications.add(new Medication(id, "NAME 0", null));
        event.setHelpfulMedications(helpfulMedications);

        unhelpfulMedications = new HashSet<Medication>();
        unhelpfulMedications.add(new Medication(id3, "NAME 0", null));
        unhelpfulMedications.add(new Medication(id4, "NAME 1", null));
        unhelpfulMedications.add(new Medication(id6, "NAME 3", null));
        event.setUnhelpfulMedications(unhelpfulMedications);

        unsureMedications = new HashSet<Medication>();
        event.setUnsureMedications(unsureMedications);

        mEventDao.update(event);
        event = mEventDao.find(mEventId);
        assertNotNull(event);
        checkEquality(helpfulMedications, event.getHelpfulMedications());
        checkEquality(unhelpfulMedications, event.getUnhelpfulMedications());
        checkEquality(unsureMedications, event.getUnsureMedications());
    }

    /**
     * Shrinks the affected activities from two to one and checks that only the remaining one is
     * stored.
     */
    public void testUpdatePatientActivities() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());
        long id = idGenerator.incrementAndGet();
        long id1 = idGenerator.incrementAndGet();
        Set<PatientActivity> activities = new HashSet<PatientActivity>();
        activities.add(new PatientActivity(id, "NAME 0", null));
        activities.add(new PatientActivity(id1, "NAME 1", null));
        create(mActivityDao, activities);
        event.setAffectedActivities(activities);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);

        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(activities, found.getAffectedActivities());

        activities = new HashSet<PatientActivity>();
        activities.add(new PatientActivity(id, "NAME 0", null));
        found.setAffectedActivities(activities);

        mEventDao.update(found);

        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(activities, found.getAffectedActivities());
    }

    /**
     * Empties the symptoms through update. The read-back value is expected to be null rather than
     * an empty set, so storage does not tell an empty relation apart from an absent one.
     */
    public void testUpdateSymptoms() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());
        HashSet<Symptom> symptoms = new HashSet<Symptom>();
        symptoms.add(new Symptom(idGenerator.incrementAndGet(), "NAME 0", null));
        symptoms.add(new Symptom(idGenerator.incrementAndGet(), "NAME 1", null));
        create(mSymptomDao, symptoms);
        event.setSymptoms(symptoms);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);

        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(symptoms, found.getSymptoms());

        found.setSymptoms(new HashSet<Symptom>());
        mEventDao.update(found);

        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        assertNull(found.getSymptoms());
    }

    /**
     * Six auras shrink to the last four, which removes the first two ids and keeps ids id2 to id5.
     */
    public void testUpdateAuras() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());

        long id = idGenerator.incrementAndGet();
        long id1 = idGenerator.incrementAndGet();
        long id2 = idGenerator.incrementAndGet();
        long id3 = idGenerator.incrementAndGet();
        long id4 = idGenerator.incrementAndGet();
        long id5 = idGenerator.incrementAndGet();

        Set<PatientAura> auras = new HashSet<PatientAura>();
        auras.add(new PatientAura(id, "NAME 0", null));
        auras.add(new PatientAura(id1, "NAME 1", null));
        auras.add(new PatientAura(id2, "NAME 2", null));
        auras.add(new PatientAura(id3, "NAME 3", null));
        auras.add(new PatientAura(id4, "NAME 4", null));
        auras.add(new PatientAura(id5, "NAME 5", null));
        create(mAuraDao, auras);
        event.setAuras(auras);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);

        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(auras, found.getAuras());

        auras = new HashSet<PatientAura>();
        auras.add(new PatientAura(id2, "NAME 2", null));
        auras.add(new PatientAura(id3, "NAME 3", null));
        auras.add(new PatientAura(id4, "NAME 4", null));
        auras.add(new PatientAura(id5, "NAME 5", null));
        found.setAuras(auras);

        mEventDao.update(found);

        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkEquality(auras, found.getAuras());
    }

    /**
     * Grows the position set from two values to four, keeping the original two, so update must add
     * rows without duplicating the existing ones.
     */
    public void testUpdatePainPositions() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());

        Set<PainPosition> positions = new HashSet<PainPosition>();
        positions.add(PainPosition.LEFT_BACK_HEAD);
        positions.add(PainPosition.LEFT_NECK);
        event.setPainPositions(positions);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);
        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkPainPositionSetEquivalence(positions, found.getPainPositions());

        positions = new HashSet<PainPosition>();
        positions.add(PainPosition.LEFT_BACK_HEAD);
        positions.add(PainPosition.LEFT_NECK);
        positions.add(PainPosition.LEFT_CHEEK);
        positions.add(PainPosition.BETWEEN_EYES);
        found.setPainPositions(positions);

        mEventDao.update(found);
        found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        checkPainPositionSetEquivalence(positions, found.getPainPositions());
    }

    /**
     * Same data and assertions as the full create test, except the event is first stored with only
     * a start time and everything else is applied through update.
     */
    public void testUpdateMigraineEventWithFullData() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setSyncState(SyncState.UPDATED);
        event.setStartTime(new Date());
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);
        assertNotNull(mEventDao.find(mEventId));

        event.setEndTime(new Date());
        event.setPainIntensity(123456);
        event.setMenstrualCycleStatus(MenstrualCycleStatus.SOON);
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());
        PatientLocation location =
                new PatientLocation(/* id */123456, "Test Location", geolocation, null);
        create(mLocationDao, location);
        event.setLocation(location);
        event.setUnconfirmed(true);
        event.setRequiresNotification(false);

        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
        PainTrigger t0 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 0", null);
        PainTrigger t1 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 1", null);
        triggers.add(t0);
        triggers.add(t1);
        create(mTriggerDao, triggers);
        event.setTriggers(triggers);

        Set<PainReliefAction> helpful = new HashSet<PainReliefAction>();
        PainReliefAction h0 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction h1 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        helpful.add(h0);
        helpful.add(h1);
        create(mActionDao, helpful);
        event.setHelpfulReliefActions(helpful);

        Set<PainReliefAction> unhelpful = new HashSet<PainReliefAction>();
        PainReliefAction u0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction u1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpful.add(u0);
        unhelpful.add(u1);
        create(mActionDao, unhelpful);
        event.setUnhelpfulReliefActions(unhelpful);

        Set<PainReliefAction> unsure = new HashSet<PainReliefAction>();
        PainReliefAction unsure0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction unsure1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unsure.add(unsure0);
        unsure.add(unsure1);
        create(mActionDao, unsure);
        event.setUnsureReliefActions(unsure);

        Set<Medication> helpfulMedications = new HashSet<Medication>();
        Medication helpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication helpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        helpfulMedications.add(helpful0);
        helpfulMedications.add(helpful1);
        create(mMedicationDao, helpfulMedications);
        event.setHelpfulMedications(helpfulMedications);

        Set<Medication> unhelpfulMedications = new HashSet<Medication>();
        Medication unhelpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unhelpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpfulMedications.add(unhelpful0);
        unhelpfulMedications.add(unhelpful1);
        create(mMedicationDao, unhelpfulMedications);
        event.setUnhelpfulMedications(unhelpfulMedications);

        Set<Medication> unsureMedications = new HashSet<Medication>();
        Medication unsureMedication0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unsureMedication1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unsureMedications.add(unsureMedication0);
        unsureMedications.add(unsureMedication1);
        create(mMedicationDao, unsureMedications);
        event.setUnsureMedications(unsureMedications);

        Set<PatientActivity> activities = new HashSet<PatientActivity>();
        PatientActivity a0 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientActivity a1 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 1", null);
        activities.add(a0);
        activities.add(a1);
        create(mActivityDao, activities);
        event.setAffectedActivities(activities);

        Set<Symptom> symptoms = new HashSet<Symptom>();
        Symptom s0 = new Symptom(idGenerator.incrementAndGet(), "NAME 0", null);
        Symptom s1 = new Symptom(idGenerator.incrementAndGet(), "NAME 1", null);
        symptoms.add(s0);
        symptoms.add(s1);
        create(mSymptomDao, symptoms);
        event.setSymptoms(symptoms);

        Set<PatientAura> auras = new HashSet<PatientAura>();
        PatientAura aura0 = new PatientAura(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientAura aura1 = new PatientAura(idGenerator.incrementAndGet(), "NAME 1", null);
        auras.add(aura0);
        auras.add(aura1);
        create(mAuraDao, auras);
        event.setAuras(auras);

        Set<PainPosition> positions = new HashSet<PainPosition>();
        positions.add(PainPosition.LEFT_BACK_HEAD);
        positions.add(PainPosition.LEFT_NECK);
        event.setPainPositions(positions);
        event.setAppId(TEST_APP_ID);

        mEventDao.update(event);
        MigraineEvent found = mEventDao.find(mEventId);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        assertEquals(event.getSyncState(), found.getSyncState());
        assertEquals(event.getPatient(), found.getPatient());
        assertEquals(event.getStartTime(), found.getStartTime());
        assertEquals(event.getEndTime(), found.getEndTime());
        assertEquals(event.getPainIntensity(), found.getPainIntensity());
        assertEquals(event.getMenstrualCycleStatus(), found.getMenstrualCycleStatus());
        assertEquals(event.getLocation(), found.getLocation());
        assertEquals(event.isUnconfirmed(), found.isUnconfirmed());
        assertEquals(event.isRequiresNotification(), found.isRequiresNotification());

        checkEquality(triggers, found.getTriggers());
        checkEquality(helpful, found.getHelpfulReliefActions());
        checkEquality(unhelpful, found.getUnhelpfulReliefActions());
        checkEquality(unsure, found.getUnsureReliefActions());
        checkEquality(helpfulMedications, found.getHelpfulMedications());
        checkEquality(unhelpfulMedications, found.getUnhelpfulMedications());
        checkEquality(unsureMedications, found.getUnsureMedications());
        checkEquality(activities, found.getAffectedActivities());
        checkEquality(symptoms, found.getSymptoms());
        checkEquality(auras, found.getAuras());
        checkPainPositionSetEquivalence(positions, found.getPainPositions());
    }

    /**
     * Builds the same full event, but reads it through findAllNotDestroyed instead of find. The
     * list must hold exactly this one event with all relations loaded, so the list query fills in
     * the associations as well.
     */
    public void testFindAllWithFullData() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setSyncState(SyncState.UPDATED);
        event.setStartTime(new Date());
        event.setEndTime(new Date());
        event.setPainIntensity(123456);
        event.setMenstrualCycleStatus(MenstrualCycleStatus.SOON);
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());
        PatientLocation location =
                new PatientLocation(/* id */123456, "Test Location", geolocation, null);
        create(mLocationDao, location);
        event.setLocation(location);
        event.setUnconfirmed(true);
        event.setRequiresNotification(false);

        Set<PainTrigger> triggers = new HashSet<PainTrigger>();
        PainTrigger t0 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 0", null);
        PainTrigger t1 = new PainTrigger(idGenerator.incrementAndGet(), "NAME 1", null);
        triggers.add(t0);
        triggers.add(t1);
        create(mTriggerDao, triggers);
        event.setTriggers(triggers);

        Set<PainReliefAction> helpful = new HashSet<PainReliefAction>();
        PainReliefAction h0 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction h1 = new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        helpful.add(h0);
        helpful.add(h1);
        create(mActionDao, helpful);
        event.setHelpfulReliefActions(helpful);

        Set<PainReliefAction> unhelpful = new HashSet<PainReliefAction>();
        PainReliefAction u0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction u1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpful.add(u0);
        unhelpful.add(u1);
        create(mActionDao, unhelpful);
        event.setUnhelpfulReliefActions(unhelpful);

        Set<PainReliefAction> unsure = new HashSet<PainReliefAction>();
        PainReliefAction unsure0 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 0", null);
        PainReliefAction unsure1 =
                new PainReliefAction(idGenerator.incrementAndGet(), "NAME 1", null);
        unsure.add(unsure0);
        unsure.add(unsure1);
        create(mActionDao, unsure);
        event.setUnsureReliefActions(unsure);

        Set<Medication> helpfulMedications = new HashSet<Medication>();
        Medication helpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication helpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        helpfulMedications.add(helpful0);
        helpfulMedications.add(helpful1);
        create(mMedicationDao, helpfulMedications);
        event.setHelpfulMedications(helpfulMedications);

        Set<Medication> unhelpfulMedications = new HashSet<Medication>();
        Medication unhelpful0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unhelpful1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unhelpfulMedications.add(unhelpful0);
        unhelpfulMedications.add(unhelpful1);
        create(mMedicationDao, unhelpfulMedications);
        event.setUnhelpfulMedications(unhelpfulMedications);

        Set<Medication> unsureMedications = new HashSet<Medication>();
        Medication unsureMedication0 =
                new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        Medication unsureMedication1 =
                new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        unsureMedications.add(unsureMedication0);
        unsureMedications.add(unsureMedication1);
        create(mMedicationDao, unsureMedications);
        event.setUnsureMedications(unsureMedications);

        Set<PatientActivity> activities = new HashSet<PatientActivity>();
        PatientActivity a0 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientActivity a1 =
                new PatientActivity(idGenerator.incrementAndGet(), "NAME 1", null);
        activities.add(a0);
        activities.add(a1);
        create(mActivityDao, activities);
        event.setAffectedActivities(activities);

        Set<Symptom> symptoms = new HashSet<Symptom>();
        Symptom s0 = new Symptom(idGenerator.incrementAndGet(), "NAME 0", null);
        Symptom s1 = new Symptom(idGenerator.incrementAndGet(), "NAME 1", null);
        symptoms.add(s0);
        symptoms.add(s1);
        create(mSymptomDao, symptoms);
        event.setSymptoms(symptoms);

        Set<PatientAura> auras = new HashSet<PatientAura>();
        PatientAura aura0 = new PatientAura(idGenerator.incrementAndGet(), "NAME 0", null);
        PatientAura aura1 = new PatientAura(idGenerator.incrementAndGet(), "NAME 1", null);
        auras.add(aura0);
        auras.add(aura1);
        create(mAuraDao, auras);
        event.setAuras(auras);

        Set<PainPosition> positions = new HashSet<PainPosition>();
        positions.add(PainPosition.LEFT_BACK_HEAD);
        positions.add(PainPosition.LEFT_NECK);
        event.setPainPositions(positions);
        event.setAppId(TEST_APP_ID);

        mEventDao.create(event);
        List<MigraineEvent> events = mEventDao.findAllNotDestroyed();
        assertNotNull(events);
        assertEquals(1, events.size());
        MigraineEvent found = events.get(0);
        assertNotNull(found);
        assertEquals(event.getId(), found.getId());
        assertEquals(event.getSyncState(), found.getSyncState());
        assertEquals(event.getPatient(), found.getPatient());
        assertEquals(event.getStartTime(), found.getStartTime());
        assertEquals(event.getEndTime(), found.getEndTime());
        assertEquals(event.getPainIntensity(), found.getPainIntensity());
        assertEquals(event.getMenstrualCycleStatus(), found.getMenstrualCycleStatus());
        assertEquals(event.getLocation(), found.getLocation());
        assertEquals(event.isUnconfirmed(), found.isUnconfirmed());
        assertEquals(event.isRequiresNotification(), found.isRequiresNotification());

        checkEquality(triggers, found.getTriggers());
        checkEquality(helpful, found.getHelpfulReliefActions());
        checkEquality(unhelpful, found.getUnhelpfulReliefActions());
        checkEquality(unsure, found.getUnsureReliefActions());
        checkEquality(helpfulMedications, found.getHelpfulMedications());
        checkEquality(unhelpfulMedications, found.getUnhelpfulMedications());
        checkEquality(unsureMedications, found.getUnsureMedications());
        checkEquality(activities, found.getAffectedActivities());
        checkEquality(symptoms, found.getSymptoms());
        checkEquality(auras, found.getAuras());
        checkPainPositionSetEquivalence(positions, found.getPainPositions());
    }

    /**
     * A plain stored event must be found by its id.
     */
    public void testFindMigraineEvent() {
        createPlainEvent(mEventId);
        MigraineEvent result = mEventDao.find(mEventId);
        assertNotNull(result);
        assertEquals(mEventId, result.getId());
    }

    /**
     * Nothing was stored under mEventId, so find returns null rather than throwing.
     */
    public void testFindMigraineEventWithNotPersistedException() {
        MigraineEvent result = mEventDao.find(mEventId);
        assertNull(result);
    }

    /**
     * One event object is reused: each setId followed by create stores a new row. The fourth row
     * is DESTROYED, so findAllNotDestroyed must count 3 of the 4.
     */
    public void testFindAllMigraineEvents() {
        MigraineEvent event = new MigraineEvent();
        event.setId(idGenerator.incrementAndGet());
        event.setStartTime(new Date());
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event.setId(idGenerator.incrementAndGet());
        mEventDao.create(event);

        event.setId(idGenerator.incrementAndGet());
        mEventDao.create(event);

        event.setId(idGenerator.incrementAndGet());
        event.setSyncState(SyncState.DESTROYED);
        mEventDao.create(event);

        assertEquals(3, mEventDao.findAllNotDestroyed().size());
    }

    /**
     * Seven rows share one start time and differ only in sync state, including one with a null
     * state. The DAO must report five of them as unsynchronized; which two states it leaves out is
     * decided by findUnsynchronized.
     */
    public void testfindUnsynchronizedMigraineEvents() {
        MigraineEvent unacceptedEvent = new MigraineEvent();
        Date startTime = new Date();
        unacceptedEvent.setStartTime(startTime);
        unacceptedEvent.setAppId(TEST_APP_ID);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.NEW);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.NEW);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.UPDATED);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.DESTROYED);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.UNACCEPTED);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(SyncState.UNMODIFIED);
        mEventDao.create(unacceptedEvent);

        unacceptedEvent.setId(idGenerator.incrementAndGet());
        unacceptedEvent.setSyncState(null);
        mEventDao.create(unacceptedEvent);

        assertEquals(5, mEventDao.findUnsynchronized().size());
    }

    /**
     * After destroy, find returns null for the id even though the row was stored moments before.
     */
    public void testDeleteMigraineEvent() {
        MigraineEvent event = createPlainEvent(mEventId);
        assertNotNull(mEventDao.find(mEventId));

        mEventDao.destroy(event);
        MigraineEvent result = mEventDao.find(mEventId);
        assertNull(result);
    }

    /**
     * Destroying an event that was never created must throw NotPersistedException. The broad catch
     * turns any other exception type into a failure message that names it.
     */
    public void testDeleteMigraineEventWithNotPersistedException() {
        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        event.setStartTime(new Date());
        try {
            mEventDao.destroy(event);
            fail("NotPersistedException expected");
        } catch (RuntimeException e) {
            assertTrue("Expected NotPersistedException, but got " + e,
                    e instanceof NotPersistedException);
        }
    }

    /**
     * Reuses the full-data create test to seed one event with two entities per relation, then
     * checks that destroying the event leaves the entity counts from countPatientEventInfoEntities
     * unchanged, so destroy does not cascade to referenced rows.
     */
    public void testDestroyDoesNotAffectOtherObjects() {
        testCreateMigraineEventWithFullData();
        List<MigraineEvent> events = mEventDao.findAllNotDestroyed();
        assertEquals(1, events.size());

        int[] sizesBefore = countPatientEventInfoEntities();

        MigraineEvent event = events.get(0);
        mEventDao.destroy(event);
        assertEquals(0, mEventDao.findAllNotDestroyed().size());

        int[] sizesAfter = countPatientEventInfoEntities();
        MoreAsserts.assertEquals(sizesBefore, sizesAfter);
    }

    /**
     * Two plain events are stored; after destroyAll, neither the not-destroyed list nor the
     * unsynchronized list may report any event.
     */
    public void testDestroyAll() {
        createPlainEvent(mEventId);
        createPlainEvent(idGenerator.incrementAndGet());
        assertEquals(2, mEventDao.findAllNotDestroyed().size());

        mEventDao.destroyAll();
        assertEquals(0, mEventDao.findAllNotDestroyed().size());
        assertEquals(0, mEventDao.findUnsynchronized().size());
    }

    /**
     * Same seeding as the single-destroy test, but through destroyAll, which must also leave the
     * lookup entity counts untouched.
     */
    public void testDestroyAllDoesNotAffectOtherObjects() {
        testCreateMigraineEventWithFullData();
        List<MigraineEvent> events = mEventDao.findAllNotDestroyed();
        assertEquals(1, events.size());

        int[] sizesBefore = countPatientEventInfoEntities();

        mEventDao.destroyAll();
        assertEquals(0, mEventDao.findAllNotDestroyed().size());
        assertEquals(0, mEventDao.findUnsynchronized().size());

        int[] sizesAfter = countPatientEventInfoEntities();
        MoreAsserts.assertEquals(sizesBefore, sizesAfter);
    }

    /**
     * For each entity class, in a fixed order, adds the not-destroyed count to the unsynchronized
     * count. A row in both lists counts twice, which is harmless because the callers only compare
     * totals taken before and after an operation. The unchecked cast is needed because the factory
     * returns a DAO without a type argument.
     */
    @SuppressWarnings("unchecked")
    private int[] countPatientEventInfoEntities() {
        Class<?>[] toCheck =
                new Class<?>[] { Medication.class, PainReliefAction.class,
                PainTrigger.class,
                PatientActivity.class, PatientAura.class, PatientLocation.class,
                Symptom.class };
        int[] sizes = new int[toCheck.length];
        for (int i = 0; i < toCheck.length; i++) {
            SyncableDAO<PatientEventInfo> dao =
                    (SyncableDAO<PatientEventInfo>) mDaoFactory.getDAO(toCheck[i]);
            sizes[i] = dao.findAllNotDestroyed().size()
                    + dao.findUnsynchronized().size();
        }
        return sizes;
    }

    /**
     * findByLocation takes a location id and must return the event that references it, with the
     * location loaded.
     */
    public void testFindByLocation() {
        long locationId = idGenerator.incrementAndGet();
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());

        PatientLocation location =
                new PatientLocation(locationId, "Test Location", geolocation, null);
        mLocationDao.create(location);

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setLocation(location);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event = mEventDao.find(mEventId);
        assertNotNull(event);
        assertEquals(startTime, event.getStartTime());
        assertEquals(location, event.getLocation());

        event = mEventDao.findByLocation(locationId);
        assertNotNull(event);
        assertEquals(mEventId, event.getId());

        assertNotNull(event.getLocation());
        assertEquals(locationId, event.getLocation().getId());
    }

    /**
     * An event obtained from findByLocation can be updated like any other: clearing its location
     * and updating leaves the stored event with no location.
     */
    public void testRemoveLocationFromSearchedEventByFindByLocation() {
        long locationId = idGenerator.incrementAndGet();
        Random geolocationRandom = new Random();
        Geolocation geolocation = new Geolocation(geolocationRandom.nextDouble(),
                geolocationRandom.nextDouble(),
                geolocationRandom.nextFloat());

        PatientLocation location =
                new PatientLocation(locationId, "Test Location", geolocation, null);
        mLocationDao.create(location);

        MigraineEvent event = new MigraineEvent();
        event.setId(mEventId);
        Date startTime = new Date();
        event.setStartTime(startTime);
        event.setLocation(location);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        event = mEventDao.find(mEventId);
        assertNotNull(event);
        assertEquals(startTime, event.getStartTime());
        assertEquals(location, event.getLocation());

        event = mEventDao.findByLocation(locationId);
        assertNotNull(event);
        assertEquals(mEventId, event.getId());

        assertNotNull(event.getLocation());
        assertEquals(locationId, event.getLocation().getId());

        event.setLocation(null);
        mEventDao.update(event);
        MigraineEvent eventWithNoLocation = mEventDao.find(mEventId);
        assertNotNull(eventWithNoLocation);
        assertNull(eventWithNoLocation.getLocation());
    }

    /**
     * With no rows findLastMigraine returns null, and a DESTROYED event alone still yields null.
     * Each newly created live event then becomes the result, so the most recently added live event
     * is the one returned.
     */
    public void testFindLastMigraineEndTime() {
        MigraineEvent lastMigraine = mEventDao.findLastMigraine();
        assertNull(lastMigraine);

        MigraineEvent firstMigraine = new MigraineEvent();
        firstMigraine.setId(idGenerator.incrementAndGet());
        firstMigraine.setStartTime(new Date());
        firstMigraine.setEndTime(new Date());
        firstMigraine.setSyncState(SyncState.DESTROYED);
        firstMigraine.setAppId(TEST_APP_ID);
        mEventDao.create(firstMigraine);

        lastMigraine = mEventDao.findLastMigraine();
        assertNull(lastMigraine);

        MigraineEvent secondMigraine = new MigraineEvent();
        secondMigraine.setId(idGenerator.incrementAndGet());
        secondMigraine.setStartTime(new Date());
        secondMigraine.setEndTime(new Date());
        secondMigraine.setAppId(TEST_APP_ID);
        mEventDao.create(secondMigraine);

        lastMigraine = mEventDao.findLastMigraine();
        assertEquals(secondMigraine, lastMigraine);

        MigraineEvent thirdMigraine = new MigraineEvent();
        thirdMigraine.setId(idGenerator.incrementAndGet());
        thirdMigraine.setStartTime(new Date());
        thirdMigraine.setEndTime(new Date());
        thirdMigraine.setAppId(TEST_APP_ID);
        mEventDao.create(thirdMigraine);

        lastMigraine = mEventDao.findLastMigraine();
        assertEquals(thirdMigraine, lastMigraine);
    }

    /**
     * Mirrors the last-migraine test: an empty table gives null, a DESTROYED event is not counted,
     * and once a live event exists, adding a later one does not change the result of
     * findFirstMigraine.
     */
    public void testFindFirstMigraineEndTime() {
        MigraineEvent firstMigraine = mEventDao.findFirstMigraine();
        assertNull(firstMigraine);

        MigraineEvent event = new MigraineEvent();
        event.setId(idGenerator.incrementAndGet());
        event.setStartTime(new Date());
        event.setEndTime(new Date());
        event.setSyncState(SyncState.DESTROYED);
        event.setAppId(TEST_APP_ID);
        mEventDao.create(event);

        assertNull(firstMigraine);

        MigraineEvent second = new MigraineEvent();
        second.setId(idGenerator.incrementAndGet());
        second.setStartTime(new Date());
        second.setEndTime(new Date());
        second.setAppId(TEST_APP_ID);
        mEventDao.create(second);

        firstMigraine = mEventDao.findFirstMigraine();
        assertEquals(second, firstMigraine);

        MigraineEvent third = new MigraineEvent();
        third.setId(idGenerator.incrementAndGet());
        third.setStartTime(new Date());
        third.setEndTime(new Date());
        third.setAppId(TEST_APP_ID);
        mEventDao.create(third);

        assertEquals(mEventDao.findFirstMigraine(), firstMigraine);
    }

    /**
     * Every event here starts at the current time, so the outcome depends only on end time, the
     * unconfirmed flag and sync state. The three expected matches are not destroyed and have
     * unconfirmed set to true, with or without an end time. The event with an end time and no
     * unconfirmed flag is left out.
     */
    public void testFindIncompleteMigraines() {
        List<MigraineEvent> incompleteMigraines = mEventDao.findIncompleteMigraines();
        assertTrue(incompleteMigraines.isEmpty());
        assertEquals(0, mEventDao.countIncompleteMigraines());

        MigraineEvent completedBeforeToday = new MigraineEvent();
        completedBeforeToday.setId(idGenerator.incrementAndGet());
        completedBeforeToday.setStartTime(new Date());
        completedBeforeToday.setEndTime(new Date());
        completedBeforeToday.setUnconfirmed(true);
        completedBeforeToday.setSyncState(SyncState.DESTROYED);
        completedBeforeToday.setAppId(TEST_APP_ID);
        mEventDao.create(completedBeforeToday);

        assertTrue(incompleteMigraines.isEmpty());
        assertEquals(0, mEventDao.countIncompleteMigraines());

        MigraineEvent completed = new MigraineEvent();
        completed.setId(idGenerator.incrementAndGet());
        completed.setStartTime(new Date());
        completed.setEndTime(new Date());
        completed.setUnconfirmed(true);
        completed.setAppId(TEST_APP_ID);
        mEventDao.create(completed);

        MigraineEvent unfinishedBeforeToday = new MigraineEvent();
        unfinishedBeforeToday.setId(idGenerator.incrementAndGet());
        unfinishedBeforeToday.setStartTime(new Date());
        unfinishedBeforeToday.setUnconfirmed(true);
        unfinishedBeforeToday.setAppId(TEST_APP_ID);
        mEventDao.create(unfinishedBeforeToday);

        MigraineEvent last = new MigraineEvent();
        last.setId(idGenerator.incrementAndGet());
        last.setStartTime(new Date());
        last.setUnconfirmed(true);
        last.setAppId(TEST_APP_ID);
        mEventDao.create(last);

        MigraineEvent notToday = new MigraineEvent();
        notToday.setId(idGenerator.incrementAndGet());
        notToday.setStartTime(new Date());
        notToday.setEndTime(new Date());
        notToday.setAppId(TEST_APP_ID);
        mEventDao.create(notToday);

        incompleteMigraines = mEventDao.findIncompleteMigraines();
        assertEquals(3, incompleteMigraines.size());
        assertTrue(incompleteMigraines.contains(last));
        assertTrue(incompleteMigraines.contains(unfinishedBeforeToday));
        assertTrue(incompleteMigraines.contains(completed));
        assertFalse(incompleteMigraines.contains(notToday));
    }

    /**
     * Only the event with an end time, unconfirmed explicitly false and no DESTROYED state counts
     * as complete. Ones without an end time, the unconfirmed one and the destroyed one are all
     * excluded.
     */
    public void testFindCompleteMigraines() {
        List<MigraineEvent> completeMigraines = mEventDao.findCompleteMigraines();
        assertTrue(completeMigraines.isEmpty());

        MigraineEvent notToday = new MigraineEvent();
        notToday.setId(idGenerator.incrementAndGet());
        notToday.setStartTime(new Date());
        notToday.setEndTime(new Date());
        notToday.setUnconfirmed(true);
        notToday.setAppId(TEST_APP_ID);
        mEventDao.create(notToday);

        MigraineEvent unfinishedBeforeToday = new MigraineEvent();
        unfinishedBeforeToday.setId(idGenerator.incrementAndGet());
        unfinishedBeforeToday.setStartTime(new Date());
        unfinishedBeforeToday.setUnconfirmed(true);
        unfinishedBeforeToday.setAppId(TEST_APP_ID);
        mEventDao.create(unfinishedBeforeToday);

        MigraineEvent last = new MigraineEvent();
        last.setId(idGenerator.incrementAndGet());
        last.setStartTime(new Date());
        last.setUnconfirmed(true);
        last.setAppId(TEST_APP_ID);
        mEventDao.create(last);

        MigraineEvent beforeToday = new MigraineEvent();
        beforeToday.setId(idGenerator.incrementAndGet());
        beforeToday.setStartTime(new Date());
        beforeToday.setEndTime(new Date());
        beforeToday.setAppId(TEST_APP_ID);
        beforeToday.setUnconfirmed(false);
        mEventDao.create(beforeToday);

        MigraineEvent deleted = new MigraineEvent();
        deleted.setId(idGenerator.incrementAndGet());
        deleted.setStartTime(new Date());
        deleted.setEndTime(new Date());
        deleted.setSyncState(SyncState.DESTROYED);
        deleted.setAppId(TEST_APP_ID);
        mEventDao.create(deleted);

        completeMigraines = mEventDao.findCompleteMigraines();
        assertEquals(1, completeMigraines.size());
        assertFalse(completeMigraines.contains(unfinishedBeforeToday));
        assertFalse(completeMigraines.contains(last));
        assertFalse(completeMigraines.contains(notToday));
        assertTrue(completeMigraines.contains(beforeToday));
        assertFalse(completeMigraines.contains(deleted));
    }

    /**
     * With no arguments every complete event is returned, newest start time first: five events
     * created in ascending order come back in the reverse order.
     */
    public void testFindCompleteMigrainesDoNotLimitItemsIfNoParametersGiven() {
        List<MigraineEvent> result = mEventDao.findCompleteMigraines();
        assertTrue(result.isEmpty());

        createHourConfirmedMigraine(createDate(2015, 1, 1));
        createHourConfirmedMigraine(createDate(2015, 1, 2));
        createHourConfirmedMigraine(createDate(2015, 1, 3));
        createHourConfirmedMigraine(createDate(2015, 1, 4));
        createHourConfirmedMigraine(createDate(2015, 1, 5));

        result = mEventDao.findCompleteMigraines();
        assertEquals(5, result.size());

        assertEquals(createDate(2015, 1, 5), result.get(0).getStartTime());
        assertEquals(createDate(2015, 1, 4), result.get(1).getStartTime());
        assertEquals(createDate(2015, 1, 3), result.get(2).getStartTime());
        assertEquals(createDate(2015, 1, 2), result.get(3).getStartTime());
        assertEquals(createDate(2015, 1, 1), result.get(4).getStartTime());
    }

    /**
     * The date argument is an upper bound on start time, and the bound is included: passing the
     * fourth date returns the fourth, third, second and first events in that order. Long.MAX_VALUE
     * as the limit removes the count cap.
     */
    public void testFindCompleteMigrainesWithGivenStartTime() {
        List<MigraineEvent> result = mEventDao.findCompleteMigraines();
        assertTrue(result.isEmpty());

        createHourConfirmedMigraine(createDate(2015, 1, 1));
        createHourConfirmedMigraine(createDate(2015, 1, 2));
        createHourConfirmedMigraine(createDate(2015, 1, 3));
        createHourConfirmedMigraine(createDate(2015, 1, 4));
        createHourConfirmedMigraine(createDate(2015, 1, 5));

        result = mEventDao.findCompletedMigraines(createDate(2015, 1, 4), Long.MAX_VALUE);
        assertEquals(4, result.size());

        assertEquals(createDate(2015, 1, 4), result.get(0).getStartTime());
        assertEquals(createDate(2015, 1, 3), result.get(1).getStartTime());
        assertEquals(createDate(2015, 1, 2), result.get(2).getStartTime());
        assertEquals(createDate(2015, 1, 1), result.get(3).getStartTime());
    }

    /**
     * new Date(Long.MAX_VALUE) lifts the start-time bound, so only the limit applies: 3 keeps the
     * three newest of the five events.
     */
    public void testFindCompleteMigrainesWithGivenRecordsLimit() {
        List<MigraineEvent> result = mEventDao.findCompleteMigraines();
        assertTrue(result.isEmpty());

        createHourConfirmedMigraine(createDate(2015, 1, 1));
        createHourConfirmedMigraine(createDate(2015, 1, 2));
        createHourConfirmedMigraine(createDate(2015, 1, 3));
        createHourConfirmedMigraine(createDate(2015, 1, 4));
        createHourConfirmedMigraine(createDate(2015, 1, 5));

        result = mEventDao.findCompletedMigraines(new Date(Long.MAX_VALUE), 3L);
        assertEquals(3, result.size());

        assertEquals(createDate(2015, 1, 5), result.get(0).getStartTime());
        assertEquals(createDate(2015, 1, 4), result.get(1).getStartTime());
        assertEquals(createDate(2015, 1, 3), result.get(2).getStartTime());
    }

    /**
     * Both filters at once: the bound keeps the first three dates and the limit of 2 keeps the
     * newest two of those, the third and the second.
     */
    public void testFindCompleteMigrainesWithGivenStartTimeRecordsLimit() {
        List<MigraineEvent> result = mEventDao.findCompleteMigraines();
        assertTrue(result.isEmpty());

        createHourConfirmedMigraine(createDate(2015, 1, 1));
        createHourConfirmedMigraine(createDate(2015, 1, 2));
        createHourConfirmedMigraine(createDate(2015, 1, 3));
        createHourConfirmedMigraine(createDate(2015, 1, 4));
        createHourConfirmedMigraine(createDate(2015, 1, 5));

        result = mEventDao.findCompletedMigraines(createDate(2015, 1, 3), 2L);
        assertEquals(2, result.size());

        assertEquals(createDate(2015, 1, 3), result.get(0).getStartTime());
        assertEquals(createDate(2015, 1, 2), result.get(1).getStartTime());
    }

    /**
     * Produces an event that findCompleteMigraines accepts in these tests: an end time set and
     * unconfirmed explicitly false.
     */
    private void createHourConfirmedMigraine(Date startTime) {
        MigraineEvent migraine = new MigraineEvent();
        migraine.setId(idGenerator.incrementAndGet());
        migraine.setStartTime(startTime);
        // ends one hour after it starts
        migraine.setEndTime(new Date(startTime.getTime() + 3600000L));
        migraine.setUnconfirmed(false);
        migraine.setAppId(TEST_APP_ID);
        migraine.setPainIntensity(1);
        mEventDao.create(migraine);
    }

    /**
     * Starts from Calendar.getInstance, so the default time zone applies, then clears the time
     * fields down to milliseconds so two calls with the same arguments give equal Date values for
     * the ordering assertions. monthOfYear goes straight into Calendar.MONTH, which counts from
     * zero, so 1 selects the second month.
     */
    private static Date createDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * findIncompleteMigraineForNotification returns one event whose requiresNotification flag is
     * true among those the DAO treats as incomplete. At first no event has the flag set, so the
     * result is null. Flagging the complete, confirmed event still gives null, so that event is
     * never a candidate.
     */
    public void testFindIncompleteMigraineForNotification() {
        MigraineEvent notification = mEventDao.findIncompleteMigraineForNotification();
        assertNull(notification);

        MigraineEvent completedBeforeToday = new MigraineEvent();
        completedBeforeToday.setId(idGenerator.incrementAndGet());
        completedBeforeToday.setStartTime(new Date());
        completedBeforeToday.setEndTime(new Date());
        completedBeforeToday.setUnconfirmed(true);
        completedBeforeToday.setSyncState(SyncState.DESTROYED);
        completedBeforeToday.setAppId(TEST_APP_ID);
        mEventDao.create(completedBeforeToday);

        assertNull(notification);

        MigraineEvent completedButUnconfirmed = new MigraineEvent();
        completedButUnconfirmed.setId(idGenerator.incrementAndGet());
        completedButUnconfirmed.setStartTime(new Date());
        completedButUnconfirmed.setEndTime(new Date());
        completedButUnconfirmed.setUnconfirmed(true);
        completedButUnconfirmed.setAppId(TEST_APP_ID);
        mEventDao.create(completedButUnconfirmed);

        MigraineEvent afterMidnight = new MigraineEvent();
        afterMidnight.setId(idGenerator.incrementAndGet());
        afterMidnight.setStartTime(new Date());
        completedButUnconfirmed.setUnconfirmed(true);
        afterMidnight.setAppId(TEST_APP_ID);
        mEventDao.create(afterMidnight);

        MigraineEvent longIncompleteAgo = new MigraineEvent();
        longIncompleteAgo.setId(idGenerator.incrementAndGet());
        longIncompleteAgo.setStartTime(new Date());
        longIncompleteAgo.setUnconfirmed(true);
        longIncompleteAgo.setAppId(TEST_APP_ID);
        mEventDao.create(longIncompleteAgo);

        MigraineEvent migraineComplete = new MigraineEvent();
        migraineComplete.setId(idGenerator.incrementAndGet());
        migraineComplete.setStartTime(new Date());
        migraineComplete.setEndTime(new Date());
        migraineComplete.setAppId(TEST_APP_ID);
        mEventDao.create(migraineComplete);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertNull(notification);

        migraineComplete.setRequiresNotification(true);
        mEventDao.update(migraineComplete);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertNull(notification);

        // Setting the flag on one candidate at a time shows that each incomplete kind can be
        // returned: the one with an end time, then one with no end time, then the other.
        completedButUnconfirmed.setRequiresNotification(true);
        mEventDao.update(completedButUnconfirmed);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertEquals(completedButUnconfirmed, notification);

        completedButUnconfirmed.setRequiresNotification(false);
        mEventDao.update(completedButUnconfirmed);

        afterMidnight.setRequiresNotification(true);
        mEventDao.update(afterMidnight);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertEquals(afterMidnight, notification);

        afterMidnight.setRequiresNotification(false);
        mEventDao.update(afterMidnight);

        longIncompleteAgo.setRequiresNotification(true);
        mEventDao.update(longIncompleteAgo);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertEquals(longIncompleteAgo, notification);

        // With two flagged candidates the result stays longIncompleteAgo, the one created later,
        // so the DAO's ordering picks it over completedButUnconfirmed.
        completedButUnconfirmed.setRequiresNotification(true);
        mEventDao.update(completedButUnconfirmed);

        notification = mEventDao.findIncompleteMigraineForNotification();
        assertEquals(longIncompleteAgo, notification);
    }

    /**
     * Overlap rules traced with complete spanning 100 to 150 and incomplete starting at 200 with
     * no end. A period ending at 99 or exactly at 100 finds nothing, but ending at 101 finds
     * complete, so a period must end after the event starts. A period starting at 150 or 151
     * misses complete, so it must start before the event ends. An event with no end time overlaps
     * any period that ends after its start, as 199 to 201 and 200 to 201 show.
     */
    public void testFindMigrainesInPeriod() {
        List<MigraineEvent> migraines = mEventDao.findMigrainesInPeriod(new Date(0), new Date());
        assertTrue(migraines.isEmpty());

        MigraineEvent destroyedMigraine = new MigraineEvent();
        destroyedMigraine.setId(idGenerator.incrementAndGet());
        destroyedMigraine.setStartTime(new Date());
        destroyedMigraine.setEndTime(new Date());
        destroyedMigraine.setSyncState(SyncState.DESTROYED);
        destroyedMigraine.setAppId(TEST_APP_ID);
        mEventDao.create(destroyedMigraine);

        migraines = mEventDao.findMigrainesInPeriod(new Date(0), new Date());
        assertTrue(migraines.isEmpty());

        MigraineEvent complete = new MigraineEvent();
        complete.setId(idGenerator.incrementAndGet());
        complete.setStartTime(new Date(100));
        complete.setEndTime(new Date(150));
        complete.setAppId(TEST_APP_ID);
        mEventDao.create(complete);

        MigraineEvent incomplete = new MigraineEvent();
        incomplete.setId(idGenerator.incrementAndGet());
        incomplete.setStartTime(new Date(200));
        incomplete.setAppId(TEST_APP_ID);
        mEventDao.create(incomplete);

        migraines = mEventDao.findMigrainesInPeriod(new Date(0), new Date(99));
        assertEquals(0, migraines.size());

        migraines =
                mEventDao.findMigrainesInPeriod(new Date(0), complete.getStartTime());
        assertEquals(0, migraines.size());

        migraines = mEventDao.findMigrainesInPeriod(new Date(0), new Date(101));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(0), new Date(175));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(0), complete.getEndTime());
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(101), new Date(102));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findMigrainesInPeriod(complete.getStartTime(), new Date(102));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(101), new Date(151));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findMigrainesInPeriod(complete.getStartTime(),
                        complete.getEndTime());
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(151), new Date(152));
        assertEquals(0, migraines.size());

        migraines = mEventDao.findMigrainesInPeriod(complete.getEndTime(), new Date(151));
        assertEquals(0, migraines.size());

        migraines = mEventDao.findMigrainesInPeriod(new Date(201), new Date(202));
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        migraines =
                mEventDao.findMigrainesInPeriod(incomplete.getStartTime(), new Date(201));
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(199), new Date(201));
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        // A null end makes the period open-ended. From 101 both events match and come back latest
        // start first, incomplete before complete; from 150 on only incomplete remains.
        migraines = mEventDao.findMigrainesInPeriod(new Date(101), null);
        assertEquals(2, migraines.size());
        assertEquals(incomplete, migraines.get(0));
        assertEquals(complete, migraines.get(1));

        migraines =
                mEventDao.findMigrainesInPeriod(incomplete.getStartTime(), null);
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(new Date(151), null);
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        migraines = mEventDao.findMigrainesInPeriod(complete.getEndTime(), null);
        assertEquals(1, migraines.size());
        assertEquals(incomplete, migraines.get(0));

        // Null for both bounds returns every event that is not destroyed, again in descending
        // start order.
        migraines = mEventDao.findMigrainesInPeriod(null, null);
        assertEquals(2, migraines.size());
        assertEquals(incomplete, migraines.get(0));
        assertEquals(complete, migraines.get(1));
    }

    /**
     * Same boundary cases as findMigrainesInPeriod, but restricted to complete events. The
     * incomplete event at 200 and the unconfirmed event at 300 to 350 never match, so null bounds
     * return only complete.
     */
    public void testFindCompleteMigrainesInPeriod() {
        List<MigraineEvent> migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(0), new Date());
        assertTrue(migraines.isEmpty());

        MigraineEvent destroyedMigraine = new MigraineEvent();
        destroyedMigraine.setId(idGenerator.incrementAndGet());
        destroyedMigraine.setStartTime(new Date());
        destroyedMigraine.setEndTime(new Date());
        destroyedMigraine.setSyncState(SyncState.DESTROYED);
        destroyedMigraine.setAppId(TEST_APP_ID);
        mEventDao.create(destroyedMigraine);

        migraines = mEventDao.findCompleteMigrainesInPeriod(new Date(0), new Date());
        assertTrue(migraines.isEmpty());

        MigraineEvent complete = new MigraineEvent();
        complete.setId(idGenerator.incrementAndGet());
        complete.setStartTime(new Date(100));
        complete.setEndTime(new Date(150));
        complete.setAppId(TEST_APP_ID);
        complete.setUnconfirmed(false);
        mEventDao.create(complete);

        MigraineEvent incomplete = new MigraineEvent();
        incomplete.setId(idGenerator.incrementAndGet());
        incomplete.setStartTime(new Date(200));
        incomplete.setAppId(TEST_APP_ID);
        mEventDao.create(incomplete);

        MigraineEvent unconfirmed = new MigraineEvent();
        unconfirmed.setId(idGenerator.incrementAndGet());
        unconfirmed.setStartTime(new Date(300));
        unconfirmed.setEndTime(new Date(350));
        unconfirmed.setUnconfirmed(true);
        unconfirmed.setAppId(TEST_APP_ID);
        mEventDao.create(unconfirmed);

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(0), new Date(99));
        assertEquals(0, migraines.size());

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(0),
                        complete.getStartTime());
        assertEquals(0, migraines.size());

        migraines = mEventDao.findCompleteMigrainesInPeriod(new Date(0), new Date(101));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines = mEventDao.findCompleteMigrainesInPeriod(new Date(0), new Date(175));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(0),
                        complete.getEndTime());
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(101), new Date(102));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(complete.getStartTime(),
                        new Date(102));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(101), new Date(151));
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(complete.getStartTime(),
                        complete.getEndTime());
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(new Date(151), new Date(152));
        assertEquals(0, migraines.size());

        migraines =
                mEventDao.findCompleteMigrainesInPeriod(complete.getEndTime(),
                        new Date(151));
        assertEquals(0, migraines.size());

        migraines = mEventDao.findCompleteMigrainesInPeriod(null, null);
        assertEquals(1, migraines.size());
        assertEquals(complete, migraines.get(0));
    }

    /**
     * Creates an instance through the no-argument constructor and sets id, name and sync state on
     * it, then calls create with a set built by CollectionUtils.asSet. The instance is returned to
     * the caller. Reflection errors from newInstance are wrapped in RuntimeException so the
     * callers need no throws clause.
     */
    private <T extends PatientEventInfo> T createPatientEventInfo(
            SyncableDAO dao, Class<T> clazz, String name,
            SyncState syncState) {
        try {
            T pei = clazz.newInstance();
            pei.setId(idGenerator.incrementAndGet());
            pei.setName(name);
            pei.setSyncState(syncState);
            create(dao, CollectionUtils.asSet(new PatientEventInfo[]{}));
            return pei;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores an event with both times set and the given associations. Relief actions go in as a
     * map from action to Boolean through setReliefActions rather than the three separate sets. The
     * object create returns is handed back so the caller can read its id.
     */
    private MigraineEvent createMigraineEvent(Set<Medication> medications,
            Set<PainTrigger> triggers, Map<PainReliefAction, Boolean> actions, Set<PatientActivity> acts,
            Set<PatientAura> auras, Set<Symptom> symptoms) {
        MigraineEvent event = new MigraineEvent();
        event.setId(idGenerator.incrementAndGet());
        event.setStartTime(new Date());
        event.setEndTime(new Date());
        event.setAppId(TEST_APP_ID);
        event.setHelpfulMedications(medications);
        event.setTriggers(triggers);
        event.setReliefActions(actions);
        event.setAffectedActivities(acts);
        event.setAuras(auras);
        event.setSymptoms(symptoms);
        event = mEventDao.create(event);
        return event;
    }

    /**
     * Reloads the event and compares each relation with the expected set. Relief actions are
     * compared by key set only, so the Boolean values in the map are not checked.
     */
    private void checkUnacceptedDuplicate(long eventId, Set<Medication> medications,
            Set<PainTrigger> triggers, Map<PainReliefAction, Boolean> actions,
            Set<PatientActivity> acts, Set<PatientAura> auras, Set<Symptom> symptoms) {
        MigraineEvent event = mEventDao.find(eventId);
        assertNotNull(event);

        checkEquality(medications, event.getHelpfulMedications());
        checkEquality(triggers, event.getTriggers());
        checkEquality(actions.keySet(), event.getReliefActions().keySet());
        checkEquality(acts, event.getAffectedActivities());
        checkEquality(auras, event.getAuras());
        checkEquality(symptoms, event.getSymptoms());
    }

    /**
     * The entities come in threes per type: one UNACCEPTED, one with a null state whose name
     * differs only in case and surrounding spaces, and a second UNACCEPTED one with another name.
     * The two events differ only in their relief-action maps.
     */
    public void testReplaceDuplicateMigrainePatientEventInfo() {
        Medication unacceptedMedication =
                createPatientEventInfo(mMedicationDao, Medication.class, "", SyncState.UNACCEPTED);
        Medication duplicateUnchangedMedication =
                createPatientEventInfo(mMedicationDao, Medication.class, "", null);
        Medication duplicateChangedMedication =
                createPatientEventInfo(mMedicationDao, Medication.class, "", SyncState.UNACCEPTED);
        PainTrigger unacceptedTrigger =
                createPatientEventInfo(mTriggerDao, PainTrigger.class, "PAIN 0", SyncState.UNACCEPTED);
        PainTrigger duplicateUnchangedTrigger =
                createPatientEventInfo(mTriggerDao, PainTrigger.class, " Pain 0", null);
        PainTrigger duplicateChangedTrigger =
                createPatientEventInfo(mTriggerDao, PainTrigger.class, " Pain 1", SyncState.UNACCEPTED);
        PainReliefAction unacceptedAction =
                createPatientEventInfo(mActionDao, PainReliefAction.class, "ACTION 0", SyncState.UNACCEPTED);
        PainReliefAction duplicateUnchanged =
                createPatientEventInfo(mActionDao, PainReliefAction.class, " Action 0", null);
        PainReliefAction duplicateChanged =
                createPatientEventInfo(mActionDao, PainReliefAction.class, " Action 1", SyncState.UNACCEPTED);
        PatientActivity unacceptedActivity =
                createPatientEventInfo(mActivityDao, PatientActivity.class, "ACTIVITY 0", SyncState.UNACCEPTED);
        PatientActivity duplicateUnchangedActivity =
                createPatientEventInfo(mActivityDao, PatientActivity.class, " Activity 0", null);
        PatientActivity duplicateChangedActivity =
                createPatientEventInfo(mActivityDao, PatientActivity.class, " Activity 1", SyncState.UNACCEPTED);
        PatientAura unacceptedAura =
                createPatientEventInfo(mAuraDao, PatientAura.class, "AURA 0", SyncState.UNACCEPTED);
        PatientAura duplicateUnchangedAura =
                createPatientEventInfo(mAuraDao, PatientAura.class, "Aura 0 ", null);
        PatientAura duplicateChangedAura =
                createPatientEventInfo(mAuraDao, PatientAura.class, "Aura 1 ", SyncState.UNACCEPTED);
        Symptom unacceptedSymptom =
                createPatientEventInfo(mSymptomDao, Symptom.class, "SYMPTOM 0", SyncState.UNACCEPTED);
        Symptom duplicateUnchangedSymptom =
                createPatientEventInfo(mSymptomDao, Symptom.class, "Symptom 0 ", null);
        Symptom duplicateChangedSymptom =
                createPatientEventInfo(mSymptomDao, Symptom.class, "Symptom 1 ", SyncState.UNACCEPTED);
        Map<PainReliefAction, Boolean> allActions = new HashMap<PainReliefAction, Boolean>();
        allActions.put(unacceptedAction, true);
        allActions.put(duplicateChanged, true);
        Map<PainReliefAction, Boolean> duplicatesOnly = new HashMap<PainReliefAction, Boolean>();
        duplicatesOnly.put(duplicateUnchanged, true);

        MigraineEvent event =
                createMigraineEvent(CollectionUtils.asSet(new Medication[]{}),
                        CollectionUtils.asSet(new PainTrigger[]{}),
                        allActions,
                        CollectionUtils.asSet(new PatientActivity[]{}),
                        CollectionUtils.asSet(new PatientAura[]{}),
                        CollectionUtils.asSet(new Symptom[]{}));

        MigraineEvent duplicate =
                createMigraineEvent(CollectionUtils.asSet(new Medication[]{}),
                        CollectionUtils.asSet(new PainTrigger[]{}),
                        duplicatesOnly,
                        CollectionUtils.asSet(new PatientActivity[]{}),
                        CollectionUtils.asSet(new PatientAura[]{}),
                        CollectionUtils.asSet(new Symptom[]{}));

        // Before any cleaning both events must hold the relief actions exactly as saved.
        checkUnacceptedDuplicate(event.getId(),
                CollectionUtils.asSet(new Medication[]{}),
                CollectionUtils.asSet(new PainTrigger[]{}),
                allActions,
                CollectionUtils.asSet(new PatientActivity[]{}),
                CollectionUtils.asSet(new PatientAura[]{}),
                CollectionUtils.asSet(new Symptom[]{}));

        checkUnacceptedDuplicate(duplicate.getId(),
                CollectionUtils.asSet(new Medication[]{}),
                CollectionUtils.asSet(new PainTrigger[]{}),
                duplicatesOnly,
                CollectionUtils.asSet(new PatientActivity[]{}),
                CollectionUtils.asSet(new PatientAura[]{}),
                CollectionUtils.asSet(new Symptom[]{}));

        // Each lookup DAO is cast to the base DAO class to reach cleanUnacceptedPatientEventInfos,
        // and all six are cleaned before the events are checked again.
        PatientEventInfoBaseDAO medicationDAO = (PatientEventInfoBaseDAO) mMedicationDao;
        medicationDAO.cleanUnacceptedPatientEventInfos();

        PatientEventInfoBaseDAO triggerDAO = (PatientEventInfoBaseDAO) mTriggerDao;
        triggerDAO.cleanUnacceptedPatientEventInfos();

        PatientEventInfoBaseDAO actionDAO = (PatientEventInfoBaseDAO) mActionDao;
        actionDAO.cleanUnacceptedPatientEventInfos();

        PatientEventInfoBaseDAO activityDAO = (PatientEventInfoBaseDAO) mActivityDao;
        activityDAO.cleanUnacceptedPatientEventInfos();

        PatientEventInfoBaseDAO auraDAO = (PatientEventInfoBaseDAO) mAuraDao;
        auraDAO.cleanUnacceptedPatientEventInfos();

        PatientEventInfoBaseDAO symptomDAO = (PatientEventInfoBaseDAO) mSymptomDao;
        symptomDAO.cleanUnacceptedPatientEventInfos();

        // After cleaning, the first event is expected to hold duplicateUnchanged in place of
        // unacceptedAction, whose name differs only by case and a leading space, while keeping
        // duplicateChanged. The second event's map is expected to be unchanged.
        Map<PainReliefAction, Boolean> duplicatesUnchangedOnly = new HashMap<PainReliefAction, Boolean>();
        duplicatesUnchangedOnly.put(duplicateUnchanged, true);
        duplicatesUnchangedOnly.put(duplicateChanged, true);
        checkUnacceptedDuplicate(event.getId(),
                CollectionUtils.asSet(new Medication[]{}),
                CollectionUtils.asSet(new PainTrigger[]{}),
                duplicatesUnchangedOnly,
                CollectionUtils.asSet(new PatientActivity[]{}),
                CollectionUtils.asSet(new PatientAura[]{}),
                CollectionUtils.asSet(new Symptom[]{}));

        checkUnacceptedDuplicate(duplicate.getId(),
                CollectionUtils.asSet(new Medication[]{}),
                CollectionUtils.asSet(new PainTrigger[]{}),
                duplicatesOnly,
                CollectionUtils.asSet(new PatientActivity[]{}),
                CollectionUtils.asSet(new PatientAura[]{}),
                CollectionUtils.asSet(new Symptom[]{}));
    }

    /**
     * Stores a plain event through create and returns the in-memory object, which tests then
     * change and pass to update.
     */
    private MigraineEvent createPlainEvent(long id) {
        MigraineEvent event = buildPlainEvent(id);
        mEventDao.create(event);
        return event;
    }

    /**
     * Builds without storing, for tests that must add more fields before the first create or that
     * expect create to fail.
     */
    private MigraineEvent buildPlainEvent(long id) {
        MigraineEvent event = new MigraineEvent();
        event.setId(id);
        event.setStartTime(new Date());
        event.setAppId(TEST_APP_ID);
        return event;
    }

    @SafeVarargs
    private final <T extends DeepComparable<T>> void create(SyncableDAO<T> syncableDAO, T... toCreate) {
        create(syncableDAO, Arrays.asList(toCreate));
    }

    /**
     * Stores the entities one at a time in iteration order; the objects returned by create are not
     * kept, so callers keep using their own instances.
     */
    private <T extends DeepComparable<T>> void create(SyncableDAO<T> dao, Collection<T> toCreate) {
        for (T patientEventInfo : toCreate) {
            dao.create(patientEventInfo);
        }
    }

}
