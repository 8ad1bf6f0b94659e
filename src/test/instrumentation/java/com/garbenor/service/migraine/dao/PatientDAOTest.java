/*
 * Instrumentation tests for the Patient DAO, built on the shared SyncableDAOTest setup. Each test
 * runs inside a transaction that setUp opens and tearDown closes, and setUp also inserts one
 * baseline patient. Most tests reuse that patient object and give it a fresh id from idGenerator
 * before each create, so every create inserts a new row. The tests then check lookups by id and
 * remote id, the not-destroyed and unsynchronized listings, creation failures, and update and
 * destroy behaviour.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoSession;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.android.common.dao.SyncableDAO;
import com.garbenor.service.migraine.Patient;
import com.garbenor.service.migraine.PatientType;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PatientDAOTest extends SyncableDAOTest {
    private Patient patient;
    private SyncableDAO<Patient> patientDao;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The transaction stays open for the whole test and is ended in tearDown.
        DaoSession session = txManager.beginTransaction();
        try {
            patientDao = (SyncableDAO<Patient>) session.getDAO(Patient.class);
            patient = new Patient(idGenerator.incrementAndGet(),
                    "fName",
                    "lName",
                    Boolean.TRUE,
                    new Date(),
                    "a@b.c" + UUID.randomUUID().toString(),
                    "123",
                    PatientType.STANDARD,
                    false,
                    true,
                    false,
                    null,
                    5,
                    Boolean.TRUE);
            patientDao.create(patient);
        } catch (Exception e) {
            txManager.endTransaction();
            throw e;
        }
    }

    @Override
    public void tearDown() throws Exception {
        txManager.endTransaction();
        super.tearDown();
    }

    public void testFindPatientByRemoteId() {
        long remoteId = idGenerator.incrementAndGet();
        // A new id is needed because the baseline patient already holds the old id.
        patient.setId(idGenerator.incrementAndGet());
        patient.setRemoteId(remoteId);
        patientDao.create(patient);

        Patient result = patientDao.findByRemoteId(remoteId);
        assertNotNull(result);
    }

    public void testFindPatient() {
        Patient result = patientDao.find(patient.getId());

        assertNotNull(result);
        assertEquals(patient.getId(), result.getId());
    }

    public void testFindPatientWithNotPersistedException() {
        long id = idGenerator.incrementAndGet();

        Patient result = patientDao.find(id);

        assertNull(result);
    }

    public void testFindAllPatients() {
        patient.setId(idGenerator.incrementAndGet());
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.DESTROYED);
        patientDao.create(patient);

        // Four are expected: the setUp row plus the three new rows, while the fourth new row is
        // DESTROYED and excluded.
        List<Patient> results = patientDao.findAllNotDestroyed();

        assertEquals(4, results.size());
    }

    public void testfindUnsynchronizedPatients() {
        // Seven rows follow, one for each state set here including null. With the setUp row, eight
        // rows exist, and the assertion fixes how many of them findUnsynchronized returns.
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.NEW);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.NEW);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.UPDATED);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.DESTROYED);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.UNACCEPTED);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(SyncState.UNMODIFIED);
        patientDao.create(patient);
        patient.setId(idGenerator.incrementAndGet());
        patient.setSyncState(null);
        patientDao.create(patient);

        List<Patient> results = patientDao.findUnsynchronized();

        assertEquals(5, results.size());
    }

    public void testCreatePatient() {
        patient.setId(idGenerator.incrementAndGet());

        patientDao.create(patient);

        Patient result = patientDao.find(patient.getId());
        assertNotNull(result);
    }

    public void testCreatePatientWithRuntimeException() {
        try {
            // Only the names are set, so create is expected to fail on the other fields left null.
            Patient patient = new Patient();
            patient.setId(idGenerator.incrementAndGet());
            patient.setFirstName("fName");
            patient.setLastName("lName");

            patientDao.create(patient);

            // fail throws an Error rather than an Exception, so it escapes the catch below and
            // fails the test.
            fail("RuntimeException expected due to null values");
        } catch (Exception e) {
            assertTrue("Expected RuntimeException, but got " + e, e instanceof RuntimeException);
        }
    }

    public void testCreatePatientWithIllegalId() {
        try {
            Patient patient = new Patient();
            // Zero serves as the invalid id here.
            patient.setId(0L);
            patient.setFirstName("fName");
            patient.setLastName("lName");

            patientDao.create(patient);

            fail("IllegalArgumentException expected due to invalid id");
        } catch (RuntimeException e) {
            assertTrue("Expected IllegalArgumentException, but got " + e,
                    e instanceof IllegalArgumentException);
        }
    }

    public void testUpdatePatient() {
        assertEquals(1, patientDao.findAllNotDestroyed().size());
        patient.setEmail("abc@example.com");

        patientDao.update(patient);

        Patient updatedOne = patientDao.find(patient.getId());
        assertEquals("abc@example.com", updatedOne.getEmail());
    }

    public void testUpdatePatientWithNonExistingEntity() {
        assertEquals(1, patientDao.findAllNotDestroyed().size());
        try {
            // Adding one skips a value the generator never hands out, so no row has this id and
            // update must raise NotPersistedException.
            patient.setId(idGenerator.incrementAndGet() + 1);

            patientDao.update(patient);

            fail("NotPersistedException expected");
        } catch (RuntimeException e) {
            assertTrue("Expected NotPersistedException, but got " + e,
                    e instanceof NotPersistedException);
        }
    }

    public void testUpdatePatientWithNewId() {
        assertEquals(1, patientDao.findAllNotDestroyed().size());
        // The test passes if update returns normally; the catch only checks the type of an
        // exception when one is thrown.
        try {
            patient.setEmail("abc@example.com");

            patientDao.update(patient);
        } catch (RuntimeException e) {
            assertTrue("Expected UnsupportedOperationException, but got " + e,
                    e instanceof UnsupportedOperationException);
        }
    }

    public void testDeletePatient() {
        assertNotNull(patientDao.find(patient.getId()));

        // As in the update test above, a normal return passes, and only the type of a thrown
        // exception is checked.
        try {
            patientDao.destroy(patient);
        } catch (RuntimeException e) {
            assertTrue("Expected UnsupportedOperationException, but got " + e,
                    e instanceof UnsupportedOperationException);
        }
    }
}
