/*
 * Instrumentation tests for MedicationDAO, which is obtained through a DAOSession inside a
 * transaction. setUp opens the transaction and inserts one medication, every test runs inside that
 * transaction, and tearDown rolls it back so that no rows carry over from one test to the next.
 * Ids come from the inherited idGenerator counter, so each row created here gets a fresh id.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.data.SyncState;
import com.garbenor.android.common.dao.DAOSession;
import com.garbenor.service.migraine.Medication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedicationDAOTest extends SyncableDAOTest {

    private MedicationDAO medicationDAO;
    private Medication medication;
    private long medicationId;

    @Override
    public void setUp() {
        super.setUp();

        // The transaction stays open after setUp returns; the rollback in tearDown is what ends
        // it.
        final DAOSession daoSession = txManager.beginTransaction();

        try {
            medicationDAO = (MedicationDAO) daoSession.getDAO(Medication.class);

            medicationId = idGenerator.incrementAndGet();
            medication = new Medication(medicationId, "Test Name", null);

            medicationDAO.create(medication);
            assertNotNull(medicationDAO.find(medicationId));
        } catch (final Throwable e) {
            txManager.rollback();
            throw e;
        }
    }

    @Override
    public void tearDown() {
        txManager.rollback();
        super.tearDown();
    }

    public void testFindByRemoteId() {
        final long medicationId = idGenerator.incrementAndGet();
        // Local id and remote id are drawn from the same counter, so they differ, and the lookup
        // has to go through the remote id.
        final long medicationRemoteId = idGenerator.incrementAndGet();
        final Medication testMedication = new Medication(medicationId, "NAME 0", null);
        testMedication.setRemoteId(medicationRemoteId);

        medicationDAO.create(testMedication);

        final Medication result = medicationDAO.findByRemoteId(medicationRemoteId);

        assertNotNull(result);
        assertEquals(testMedication.getName(), result.getName());
        // Both patient ids are null here, since the medication was built with a null third
        // argument.
        assertEquals(testMedication.getPatientId(), result.getPatientId());
    }

    public void testCreateMedication() {
        final long medicationDesId = idGenerator.incrementAndGet();
        final Medication testMedication = new Medication(medicationDesId, "NAME 0", null);
        medicationDAO.create(testMedication);
        final Medication result = medicationDAO.find(medicationDesId);
        assertNotNull(result);
        assertEquals(testMedication.getName(), result.getName());
        assertEquals(testMedication.getPatientId(), result.getPatientId());
    }

    public void testFindAllMedications() {
        // The baseline count keeps the assertion independent of rows already present, including
        // the one from setUp.
        int baseNumber = medicationDAO.findAllNotDestroyed().size();
        final Set<Medication> medicationSet = new HashSet<Medication>();

        final Medication medication1 = new Medication(idGenerator.incrementAndGet(), "NAME 0", null);
        medicationSet.add(medication1);

        final Medication medication2 = new Medication(idGenerator.incrementAndGet(), "NAME 1", null);
        medicationSet.add(medication2);

        // Not counted because of DESTROYED sync state.
        final Medication medication3 = new Medication(idGenerator.incrementAndGet(), "NAME 2", null);
        medication3.setSyncState(SyncState.DESTROYED);
        medicationSet.add(medication3);

        for (final Medication medication : medicationSet) {
            medicationDAO.create(medication);
        }

        final List<Medication> result = medicationDAO.findAllNotDestroyed();

        assertNotNull(result);
        // Three rows are inserted, but only the two not marked DESTROYED are counted: baseline
        // plus 2.
        assertEquals(baseNumber + 2, result.size());
    }

    public void testUpdateMedication() {
        medication.setName("ABC");
        medicationDAO.update(medication);
        final Medication result = medicationDAO.find(this.medicationId);
        assertNotNull(result);
        assertEquals("ABC", result.getName());

    }

    public void testDeleteMedication() {
        testCreateMedication();
        List<Medication> result = medicationDAO.findAllNotDestroyed();
        assertNotNull(result);
        // The 2 is setUp's row plus the one just created by testCreateMedication.
        assertEquals(2, result.size());

        final Medication testMedication = result.get(0);
        assertNotNull(testMedication);
        // After destroy, the test expects find to return null for that id and the not-destroyed
        // count to fall from 2 to 1.
        medicationDAO.destroy(testMedication);

        assertNull(medicationDAO.find(testMedication.getId()));
        assertEquals(1, medicationDAO.findAllNotDestroyed().size());
    }
}
