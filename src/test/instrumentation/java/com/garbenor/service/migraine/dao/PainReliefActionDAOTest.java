/*
 * Instrumentation tests for PainReliefActionDAO create, find, find by remote id, update, destroy
 * and the not-destroyed listing. setUp opens a transaction, stores one action under a fresh id,
 * and keeps the transaction open for the test. tearDown closes that transaction. Ids come from the
 * inherited idGenerator, so each row created in a run gets its own value.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.DaoRegistry;
import com.garbenor.service.migraine.PainReliefAction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test class for {@link com.garbenor.service.migraine.dao.PainReliefActionDAO}
 */
public class PainReliefActionDAOTest extends SyncableDAOTest {

    /**
     * The DAO and the row saved in setUp are shared with each test; testUpdate changes that row.
     */
    private PainReliefActionDAO painReliefActionDAO;
    private PainReliefAction painReliefAction;
    private long painReliefActionId;

    @Override
    public void setUp() {
        super.setUp();
        // The registry is tied to this transaction, which stays open until tearDown.
        DaoRegistry daoRegistry = txManager.beginTransaction();
        try {
            painReliefActionDAO = (PainReliefActionDAO) daoRegistry.getDAO(PainReliefAction.class);
            painReliefActionId = idGenerator.incrementAndGet();
            painReliefAction = new PainReliefAction(painReliefActionId, "Test Name", null);
            painReliefActionDAO.create(painReliefAction);
            assertNotNull(painReliefActionDAO.find(painReliefActionId));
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
     * Also called by testDeletePainReliefAction to add a second live row.
     */
    public void testCreatePainReliefAction() {
        long randomId = idGenerator.incrementAndGet();
        PainReliefAction randomPR = new PainReliefAction(randomId, "NAME " + 0, null);
        painReliefActionDAO.create(randomPR);
        PainReliefAction res = painReliefActionDAO.find(randomId);
        assertNotNull(res);
        assertEquals(randomPR.getName(), res.getName());
        assertEquals(randomPR.getPatientId(), res.getPatientId());
    }

    public void testFindByRemoteId() {
        long randomId = idGenerator.incrementAndGet();
        // The remote id is drawn from the same counter, so it differs from the local id of
        // 'randomId'.
        long remoteIdCurrentInstance = idGenerator.incrementAndGet();
        PainReliefAction randomPR = new PainReliefAction(randomId, "NAME " + 0, null);
        randomPR.setRemoteId(remoteIdCurrentInstance);
        painReliefActionDAO.create(randomPR);
        PainReliefAction res = painReliefActionDAO.findByRemoteId(remoteIdCurrentInstance);
        assertNotNull(res);
        assertEquals(randomPR.getName(), res.getName());
        assertEquals(randomPR.getPatientId(), res.getPatientId());
    }

    public void testFindAllPainReliefActions() {
        // Counts the live rows already present, including the one from setUp, so the check does
        // not depend on earlier data.
        int previousOffset = painReliefActionDAO.findAllNotDestroyed().size();

        Set<PainReliefAction> painReliefActionSet = new HashSet<PainReliefAction>();
        painReliefActionSet.add(new PainReliefAction(idGenerator.incrementAndGet(), "NAME " + 0, null));
        painReliefActionSet.add(new PainReliefAction(idGenerator.incrementAndGet(), "NAME " + 1, null));
        PainReliefAction destroyedPainReliefAction = new PainReliefAction(idGenerator.incrementAndGet(), "NAME " + 2, null);
        // Three rows are created and one is marked DESTROYED, so findAllNotDestroyed should return
        // two more than before.
        destroyedPainReliefAction.setSyncState(SyncState.DESTROYED);
        painReliefActionSet.add(destroyedPainReliefAction);
        
        for (PainReliefAction painReliefAction : painReliefActionSet) {
            painReliefActionDAO.create(painReliefAction);
        }

        List<PainReliefAction> results = painReliefActionDAO.findAllNotDestroyed();
        assertNotNull(results);
        assertEquals(previousOffset + 2, results.size());
    }

    public void testUpdatePainReliefAction() {
        painReliefAction.setName("ABC");
        painReliefActionDAO.update(painReliefAction);
        PainReliefAction res = painReliefActionDAO.find(painReliefActionId);
        assertNotNull(res);
        assertEquals("ABC", res.getName());
    }

    public void testDeletePainReliefAction() {
        testCreatePainReliefAction();
        List<PainReliefAction> results = painReliefActionDAO.findAllNotDestroyed();
        assertNotNull(results);
        // Two is the setUp row plus the one just created; this holds only if no other live rows
        // were visible.
        assertEquals(2, results.size());
        PainReliefAction delPatientPR = results.get(0);
        assertNotNull(delPatientPR);
        painReliefActionDAO.destroy(delPatientPR);
        // After destroy, find returns null by id, and the live count drops from 2 to 1.
        assertNull(painReliefActionDAO.find(delPatientPR.getId()));
        results = painReliefActionDAO.findAllNotDestroyed();
        assertEquals(1, results.size());
    }
}
