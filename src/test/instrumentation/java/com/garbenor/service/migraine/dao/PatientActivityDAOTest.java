/*
 * Covers PatientActivityDAO: creating a row and reading it back, lookup by remote id, renaming,
 * destroying, and listing rows not marked DESTROYED. Each test runs in one transaction that setUp
 * begins and tearDown ends. setUp inserts one activity under a new id from idGenerator. The tests
 * build on that row, and the delete test also calls the create test first.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoRegistry;
import com.garbenor.service.migraine.PatientActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test class for {@link com.garbenor.service.migraine.dao.PatientActivityDAO}
 */
public class PatientActivityDAOTest extends SyncableDAOTest {

    /**
     * Set in setUp for every test; testUpdatePatientActivity changes and saves this row.
     */
    private PatientActivityDAO patientActivityDAO;
    private PatientActivity patientActivity;
    private long patientActivityId;

    @Override
    public void setUp() {
        super.setUp();
        // The DaoRegistry from this call provides the DAO, bound to the open transaction.
        DaoRegistry daoRegistry = txManager.beginTransaction();
        try {
            patientActivityDAO = (PatientActivityDAO) daoRegistry.getDAO(PatientActivity.class);
            patientActivityId = idGenerator.incrementAndGet();
            patientActivity = new PatientActivity(patientActivityId, "Test Name", null);
            patientActivityDAO.create(patientActivity);
            assertNotNull(patientActivityDAO.find(patientActivityId));
        } catch (Throwable e) {
            txManager.endTransaction();
            throw e;
        }
    }

    @Override
    public void tearDown() {
        txManager.endTransaction();
        super.tearDown();
    }

    /**
     * Besides being a test, it gives testDeletePatientActivity its second live row.
     */
    public void testCreatePatientActivity() {
        long randomId = idGenerator.incrementAndGet();
        PatientActivity randomAffectedActivity = new PatientActivity(randomId, "NAME " + 0, null);
        patientActivityDAO.create(randomAffectedActivity);
        PatientActivity res = patientActivityDAO.find(randomId);
        assertNotNull(res);
        assertEquals(randomAffectedActivity.getName(), res.getName());
        assertEquals(randomAffectedActivity.getPatientId(), res.getPatientId());
    }

    public void testFindAllAffectedActivities() {
        // The count before inserting includes the setUp row, so the assertion below checks the
        // difference.
        int previousOffset = patientActivityDAO.findAllNotDestroyed().size();

        Set<PatientActivity> patientActivitySet = new HashSet<PatientActivity>();
        patientActivitySet.add(new PatientActivity(idGenerator.incrementAndGet(), "NAME " + 0, null));
        patientActivitySet.add(new PatientActivity(idGenerator.incrementAndGet(), "NAME " + 1, null));
        PatientActivity destroyedPatientActivity = new PatientActivity(idGenerator.incrementAndGet(), "NAME " + 2, null);
        // Of the three rows inserted, this one is DESTROYED, so the expected size is the previous
        // count + 2.
        destroyedPatientActivity.setSyncState(SyncState.DESTROYED);
        patientActivitySet.add(destroyedPatientActivity);
        
        for (PatientActivity curPatientActivity : patientActivitySet) {
            patientActivityDAO.create(curPatientActivity);
        }

        List<PatientActivity> results = patientActivityDAO.findAllNotDestroyed();
        assertNotNull(results);
        assertEquals(previousOffset + 2, results.size());
    }

    public void testFindByRemoteId() {
        long randomId = idGenerator.incrementAndGet();
        // Drawn after 'randomId', so the remote id and the local id differ, and the lookup has to
        // use the remote column.
        long remoteIdCurrentInstance = idGenerator.incrementAndGet();
        PatientActivity randomPatientActivity = new PatientActivity(randomId, "NAME " + 0, null);
        randomPatientActivity.setRemoteId(remoteIdCurrentInstance);
        patientActivityDAO.create(randomPatientActivity);
        PatientActivity res = patientActivityDAO.findByRemoteId(remoteIdCurrentInstance);
        assertNotNull(res);
        assertEquals(randomPatientActivity.getName(), res.getName());
        assertEquals(randomPatientActivity.getPatientId(), res.getPatientId());
    }

    public void testUpdatePatientActivity() {
        patientActivity.setName("ABC");
        patientActivityDAO.update(patientActivity);
        PatientActivity res = patientActivityDAO.find(patientActivityId);
        assertNotNull(res);
        assertEquals("ABC", res.getName());
    }

    public void testDeletePatientActivity() {
        testCreatePatientActivity();
        List<PatientActivity> results = patientActivityDAO.findAllNotDestroyed();
        assertNotNull(results);
        // 2 = the setUp row + the row from testCreatePatientActivity; other live rows would break
        // this count.
        assertEquals(2, results.size());
        // Either of the two rows would do; the first one is destroyed.
        PatientActivity delPatientActivity = results.get(0);
        assertNotNull(delPatientActivity);
        patientActivityDAO.destroy(delPatientActivity);
        // A destroyed row is no longer returned by find, and the live listing shrinks to one.
        assertNull(patientActivityDAO.find(delPatientActivity.getId()));
        results = patientActivityDAO.findAllNotDestroyed();
        assertEquals(1, results.size());
    }
}
