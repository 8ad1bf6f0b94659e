/*
 * Checks the transaction manager's rules against the Medication table. A read transaction is
 * opened with beginReadTransaction and closed with finishReadTransaction; a write transaction is
 * opened with beginTransaction and closed with commitTransaction or rollbackTransaction. Only one
 * transaction of either kind may be open at a time, and a second begin, or a finish with nothing
 * open, throws IllegalStateException. txManager and idGenerator come from SyncableDAOTest.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDAO;
import com.garbenor.service.migraine.Medication;

/**
 * Tests of the transaction manager.
 * 
 */
public class TransactionManagerTest extends SyncableDAOTest {

    /**
     * A fixed name for the rows these tests create and remove.
     */
    private static final String TEST_MEDICATION_NAME = "TxManagerMedication";

    public void testSuccessfulReadOnlyTransaction() {
        // getDAO's result is cast to the Medication DAO type; the begin call returns the object
        // the DAO comes from.
        SyncableDAO<Medication, Long> dao = (SyncableDAO<Medication, Long>) txManager.beginReadTransaction().getDAO(
                Medication.class);
        dao.findAllNotDestroyed();
        // Closes the read transaction so later tests can begin a new one.
        txManager.finishReadTransaction();
    }

    public void testSuccessfulTransactionCommit() {
        SyncableDAO<Medication, Long> dao = (SyncableDAO<Medication, Long>) txManager.beginTransaction().getDAO(
                Medication.class);
        // idGenerator supplies a fresh id on each call, so rows from different tests do not
        // collide.
        Medication med = new Medication(idGenerator.incrementAndGet(), TEST_MEDICATION_NAME, null);
        med = dao.create(med);
        txManager.commitTransaction();

        dao = (SyncableDAO<Medication, Long>) txManager.beginTransaction().getDAO(Medication.class);
        // Read in a second transaction, so the committed row has to compare equal to the object
        // create returned.
        assertTrue(dao.find(med.getId()).equals(med));
        // Destroys the row and commits, so the test leaves no medication behind.
        dao.destroy(med);
        txManager.commitTransaction();
    }

    public void testSuccessfulTransactionRollback() {
        SyncableDAO<Medication, Long> dao = (SyncableDAO<Medication, Long>) txManager.beginTransaction().getDAO(
                Medication.class);
        Medication med = new Medication(idGenerator.incrementAndGet(), TEST_MEDICATION_NAME, null);
        med = dao.create(med);
        // Rolling back discards the create, so the lookup below returns null even though med still
        // holds the generated id.
        txManager.rollbackTransaction();

        dao = (SyncableDAO<Medication, Long>) txManager.beginReadTransaction().getDAO(Medication.class);
        Medication med2 = dao.find(med.getId());
        assertNull(med2);
        txManager.finishReadTransaction();
    }

    public void testNestedReadTransactionsNotAllowed() {
        txManager.beginReadTransaction();

        try {
            txManager.beginReadTransaction();
            fail();
        } catch (IllegalStateException e) {
            // that's fine since only one transaction is allowed.
        }
        // Closes the first read transaction, which stayed open through the expected failure.
        txManager.finishReadTransaction();
    }

    public void testNestedTransactionsNotAllowed() {
        txManager.beginTransaction();

        try {
            txManager.beginTransaction();
            fail();
        } catch (IllegalStateException e) {
            // that's fine since only one transaction is allowed.
        }
        // Rolls back the outer write transaction, the only one that was opened.
        txManager.rollbackTransaction();
    }

    public void testNestingDifferentTransactionsNotAllowed() {
        txManager.beginReadTransaction();
        try {
            // A write transaction cannot start while a read transaction is open, and the second
            // block checks the reverse order.
            txManager.beginTransaction();
            fail();
        } catch (IllegalStateException e) {
            // that's fine
        }
        txManager.finishReadTransaction();

        txManager.beginTransaction();
        try {
            txManager.beginReadTransaction();
            fail();
        } catch (IllegalStateException e) {
            // that's fine
        }
        // Rolls back the write transaction opened at the start of the second block.
        txManager.rollbackTransaction();
    }

    public void testFinishReadBeforeBeginNotAllowed() {
        // Delegates to TestFinishReadBeforeBeginNotAllowed below.
        TestFinishReadBeforeBeginNotAllowed();
    }

    public void TestFinishReadBeforeBeginNotAllowed() {

        try {
            // No transaction is open here, so finishing a read must throw IllegalStateException.
            txManager.finishReadTransaction();
            fail();
        } catch (IllegalStateException e) {
            // that's fine
        }
    }
}
