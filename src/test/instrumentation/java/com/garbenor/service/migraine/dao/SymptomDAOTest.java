/*
 * Instrumentation tests for SymptomDAO, run against a session opened through the inherited
 * txManager. Each test works inside the transaction that setUp begins and tearDown ends. Every row
 * gets its id from the shared idGenerator counter, so the ids stay distinct from the setUp symptom
 * and from each other. Each test reads its rows back through find, findByRemoteId or
 * findAllNotDestroyed and compares names and patient ids.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoSession;
import com.garbenor.service.migraine.Symptom;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * setUp stores one symptom inside a transaction that tearDown ends. Tests that count rows include
 * it.
 */
public class SymptomDAOTest extends SyncableDAOTest {
    private Symptom symptom;
    private long symptomId;
    private SymptomDAO symptomDAO;

    @Override
    public void setUp() throws Exception {
        // The base class's setUp runs before the inherited txManager and idGenerator are used.
        super.setUp();
        DaoSession session = txManager.beginTransaction();
        try {
            // The DAO comes from the session of the transaction that stays open until tearDown, so
            // every test uses it inside that transaction.
            symptomDAO = (SymptomDAO) session.getDAO(Symptom.class);
            symptomId = idGenerator.incrementAndGet();
            symptom = new Symptom(symptomId, "Test Name", null);
            symptomDAO.create(symptom);
            // Confirms the setup row is readable before any test relies on it.
            assertNotNull(symptomDAO.find(symptomId));
        } catch (Throwable e) {
            // tearDown does not run when setUp throws, so the transaction is ended here.
            txManager.endTransaction();
            throw e;
        }
    }

    @Override
    public void tearDown() throws Exception {
        // The session transaction is ended before the base class tears down.
        txManager.endTransaction();
        super.tearDown();
    }

    public void testFindByRemoteId() {
        findByRemoteId();
    }

    /**
     * Without the "test" prefix, the JUnit 3 runner does not run this method on its own;
     * testFindByRemoteId calls it.
     */
    public void findByRemoteId() {
        long id = idGenerator.incrementAndGet();
        // A second counter value keeps the remote id apart from the local id (for example, id 5
        // and remoteId 6), so the lookup cannot match on the local id by chance.
        long remoteId = idGenerator.incrementAndGet();
        Symptom expected = new Symptom(id, "NAME 0", null);
        expected.setRemoteId(remoteId);

        symptomDAO.create(expected);

        Symptom actual = symptomDAO.findByRemoteId(remoteId);

        assertNotNull(actual);
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPatientId(), actual.getPatientId());
    }

    public void testCreateSymptom() {
        long id = idGenerator.incrementAndGet();
        Symptom expected = new Symptom(id, "NAME 0", null);

        symptomDAO.create(expected);

        Symptom actual = symptomDAO.find(id);

        assertNotNull(actual);
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPatientId(), actual.getPatientId());
    }

    public void testFindAllSymptoms() {
        // Counts are relative to the starting size, which includes the setUp symptom. The
        // DESTROYED row is excluded, hence +2.
        int originalSize = symptomDAO.findAllNotDestroyed().size();
        // Creation order does not matter here because only the row count is checked.
        Set<Symptom> symptoms = new HashSet<>();
        symptoms.add(new Symptom(idGenerator.incrementAndGet(), "NAME 0", null));
        symptoms.add(new Symptom(idGenerator.incrementAndGet(), "NAME 1", null));
        Symptom symptomToDelete = new Symptom(idGenerator.incrementAndGet(), "NAME 2", null);
        symptomToDelete.setSyncState(SyncState.DESTROYED);
        symptoms.add(symptomToDelete);
        for (Symptom symptom : symptoms) {
            symptomDAO.create(symptom);
        }

        List<Symptom> results = symptomDAO.findAllNotDestroyed();

        assertNotNull(results);
        // If only the setUp symptom exists, originalSize is 1 and 3 rows are expected.
        assertEquals(originalSize + 2, results.size());
    }

    public void testUpdateSymptom() {
        symptom.setName("ABC");
        symptomDAO.update(symptom);
        Symptom actual = symptomDAO.find(symptomId);
        assertNotNull(actual);
        assertEquals("ABC", actual.getName());
    }

    public void testDeleteSymptom() {
        // Adds one row to the setUp symptom, making 2. Whichever comes first is destroyed, leaving
        // 1.
        testCreateSymptom();

        List<Symptom> symptoms = symptomDAO.findAllNotDestroyed();

        assertNotNull(symptoms);
        // This expects no other rows that are not destroyed.
        assertEquals(2, symptoms.size());

        Symptom symptom = symptoms.get(0);

        assertNotNull(symptom);
        symptomDAO.destroy(symptom);
        // After destroy, find no longer returns the row.
        assertNull(symptomDAO.find(symptom.getId()));
        assertEquals(1, symptomDAO.findAllNotDestroyed().size());
    }


}
