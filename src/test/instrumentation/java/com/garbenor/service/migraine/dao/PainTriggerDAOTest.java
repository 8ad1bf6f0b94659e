/*
 * Tests PainTriggerDAO against a real database inside a transaction that setUp opens and tearDown
 * ends. setUp stores one trigger under a fresh generated id, and the tests create, update or
 * destroy rows around it. The checks count rows returned by findAllNotDestroyed and compare the
 * name and patientId fields of saved and reloaded rows.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoRegistry;
import com.garbenor.service.migraine.PainTrigger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test class for {@link com.garbenor.service.migraine.dao.PainTriggerDAO}
 */
public class PainTriggerDAOTest extends SyncableDAOTest {

    /**
     * The trigger saved in setUp, and its id, are used by the update test.
     */
    private PainTriggerDAO painTriggerDAO;
    private PainTrigger painTrigger;
    private long painTriggerId;

    @Override
    public void setUp() {
        super.setUp();
        // All DAO calls in a test run within this transaction.
        DaoRegistry daoRegistry = txManager.beginTransaction();
        try {
            painTriggerDAO = (PainTriggerDAO) daoRegistry.getDAO(PainTrigger.class);
            painTriggerId = idGenerator.incrementAndGet();
            painTrigger = new PainTrigger(painTriggerId, "Test Name", null);
            painTriggerDAO.create(painTrigger);
            assertNotNull(painTriggerDAO.find(painTriggerId));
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
     * testDeletePainTrigger reuses this method to add a second live trigger.
     */
    public void testCreatePainTrigger() {
        long randomId = idGenerator.incrementAndGet();
        PainTrigger randomPatientTrigger = new PainTrigger(randomId, "NAME " + 0, null);
        painTriggerDAO.create(randomPatientTrigger);
        PainTrigger res = painTriggerDAO.find(randomId);
        assertNotNull(res);
        assertEquals(randomPatientTrigger.getName(), res.getName());
        assertEquals(randomPatientTrigger.getPatientId(), res.getPatientId());
    }

    public void testFindAllPainTriggers() {
        // A baseline count is taken, so existing live rows, such as the setUp row, do not affect
        // the expected size.
        int previousOffset = painTriggerDAO.findAllNotDestroyed().size();

        Set<PainTrigger> painTriggerSet = new HashSet<PainTrigger>();
        painTriggerSet.add(new PainTrigger(idGenerator.incrementAndGet(), "NAME " + 0, null));
        painTriggerSet.add(new PainTrigger(idGenerator.incrementAndGet(), "NAME " + 1, null));
        PainTrigger destroyedPainTrigger = new PainTrigger(idGenerator.incrementAndGet(), "NAME " + 2, null);
        // Only the two triggers not marked DESTROYED should add to the count: the baseline plus 2.
        destroyedPainTrigger.setSyncState(SyncState.DESTROYED);
        painTriggerSet.add(destroyedPainTrigger);
        
        for (PainTrigger painTrigger : painTriggerSet) {
            painTriggerDAO.create(painTrigger);
        }

        List<PainTrigger> results = painTriggerDAO.findAllNotDestroyed();
        assertNotNull(results);
        assertEquals(previousOffset + 2, results.size());
    }

    public void testFindByRemoteId() {
        long randomId = idGenerator.incrementAndGet();
        // The remote id is a separate generator value, so the lookup cannot match on the local id.
        long remoteIdCurrentInstance = idGenerator.incrementAndGet();
        PainTrigger randomPatientTrigger = new PainTrigger(randomId, "NAME " + 0, null);
        randomPatientTrigger.setRemoteId(remoteIdCurrentInstance);
        painTriggerDAO.create(randomPatientTrigger);
        PainTrigger res = painTriggerDAO.findByRemoteId(remoteIdCurrentInstance);
        assertNotNull(res);
        assertEquals(randomPatientTrigger.getName(), res.getName());
        assertEquals(randomPatientTrigger.getPatientId(), res.getPatientId());
    }

    public void testUpdatePainTrigger() {
        painTrigger.setName("ABC");
        painTriggerDAO.update(painTrigger);
        PainTrigger res = painTriggerDAO.find(painTriggerId);
        assertNotNull(res);
        assertEquals("ABC", res.getName());
    }

    public void testDeletePainTrigger() {
        testCreatePainTrigger();
        List<PainTrigger> results = painTriggerDAO.findAllNotDestroyed();
        assertNotNull(results);
        // This is the setUp trigger plus the one created above; it assumes no other live triggers
        // were present.
        assertEquals(2, results.size());
        PainTrigger delPainTrigger = results.get(0);
        assertNotNull(delPainTrigger);
        // Destroying one of the two rows should make find return null and leave one live row.
        painTriggerDAO.destroy(delPainTrigger);
        assertNull(painTriggerDAO.find(delPainTrigger.getId()));
        results = painTriggerDAO.findAllNotDestroyed();
        assertEquals(1, results.size());
    }
}
