/*
 * Exercises PatientAuraDAO create, find, update, destroy and findAllNotDestroyed inside a
 * transaction opened in setUp and closed in tearDown. setUp saves one aura with a freshly
 * generated id. The tests add rows and compare counts or field values that they read back.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoRegistry;
import com.garbenor.service.migraine.PatientAura;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test class for {@link com.garbenor.service.migraine.dao.PatientAuraDAO}
 */
public class PatientAuraDAOTest extends SyncableDAOTest {

    /**
     * The aura created in setUp, and its id, are reused by the update test.
     */
    private PatientAuraDAO patientAuraDAO;
    private PatientAura patientAura;
    private long patientAuraId;

    @Override
    public void setUp() {
        super.setUp();
        DaoRegistry daoRegistry = txManager.beginTransaction();
        try {
            patientAuraDAO = (PatientAuraDAO) daoRegistry.getDAO(PatientAura.class);
            patientAuraId = idGenerator.incrementAndGet();
            patientAura = new PatientAura(patientAuraId, "Test Name", null);
            patientAuraDAO.create(patientAura);
            assertNotNull(patientAuraDAO.find(patientAuraId));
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
     * Also run from testDeletePatientAura to give it a second live aura.
     */
    public void testCreatePatientAura() {
        long randomId = idGenerator.incrementAndGet();
        PatientAura randomAura = new PatientAura(randomId, "NAME " + 0, null);
        patientAuraDAO.create(randomAura);
        PatientAura res = patientAuraDAO.find(randomId);
        assertNotNull(res);
        assertEquals(randomAura.getName(), res.getName());
        assertEquals(randomAura.getPatientId(), res.getPatientId());
    }

    public void testFindAllPatientAuras() {
        // Starting from the current live count keeps the check independent of rows already in the
        // table.
        int previousOffset = patientAuraDAO.findAllNotDestroyed().size();

        Set<PatientAura> patientAuraSet = new HashSet<PatientAura>();
        patientAuraSet.add(new PatientAura(idGenerator.incrementAndGet(), "NAME " + 0, null));
        patientAuraSet.add(new PatientAura(idGenerator.incrementAndGet(), "NAME " + 1, null));
        PatientAura destroyedPatientAura = new PatientAura(idGenerator.incrementAndGet(), "NAME " + 2, null);
        // This row is stored but excluded from the listing, so the expected result is
        // previousOffset + 2.
        destroyedPatientAura.setSyncState(SyncState.DESTROYED);
        patientAuraSet.add(destroyedPatientAura);

        for (PatientAura patientAura : patientAuraSet) {
            patientAuraDAO.create(patientAura);
        }

        List<PatientAura> results = patientAuraDAO.findAllNotDestroyed();
        assertNotNull(results);
        assertEquals(previousOffset + 2, results.size());
    }

    public void testUpdatePatientAura() {
        patientAura.setName("ABC");
        patientAuraDAO.update(patientAura);
        PatientAura res = patientAuraDAO.find(patientAuraId);
        assertNotNull(res);
        assertEquals("ABC", res.getName());
    }

    public void testDeletePatientAura() {
        testCreatePatientAura();
        List<PatientAura> results = patientAuraDAO.findAllNotDestroyed();
        assertNotNull(results);
        // Two = the setUp aura + the created one; this holds only when nothing else is live.
        assertEquals(2, results.size());
        PatientAura delPatientAura = results.get(0);
        assertNotNull(delPatientAura);
        // After destroy, the aura can no longer be found by id, and one live row remains.
        patientAuraDAO.destroy(delPatientAura);
        assertNull(patientAuraDAO.find(delPatientAura.getId()));
        results = patientAuraDAO.findAllNotDestroyed();
        assertEquals(1, results.size());
    }
}
