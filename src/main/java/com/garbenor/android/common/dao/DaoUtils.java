/*
 * Static helpers. Each lookup runs one SyncableDao query inside a read-only transaction that it
 * always ends in finally. runInTransaction runs a ValueMapper against a writable DaoManager2, then
 * commits, or rolls back on error. The caller supplies the TransactionControl.
 */
package com.garbenor.android.common.dao;

import java.util.List;

import services.common.Syncable;
import utils.ValueMapper;

public abstract class DaoUtils {

    public static <T extends Syncable<T>> T find(String clientId, Class<T> className,
            TransactionControl trancationManager) {
        try {
            DaoManager2 daoManager = trancationManager.beginReadOnlyTransaction();
            // A DAO that does not implement SyncableDao fails this cast with ClassCastException.
            SyncableDao syncableDao = (SyncableDao) daoManager.getDAO(className);
            return (T) syncableDao.find(clientId);
        } finally {
            trancationManager.endReadOnlyTransaction();
        }
    }

    public static <T extends Syncable<T>> List<T> findAll(Class<T> clazz,
            TransactionControl trancationManager) {
        try {
            DaoManager2 daoManager = trancationManager.beginReadOnlyTransaction();
            SyncableDao syncableDao = (SyncableDao) daoManager.getDAO(clazz);
            // Returns only rows not marked DESTROYED, not every row.
            return (List<T>) (List) syncableDao.findAllNotDestroyed();
        } finally {
            trancationManager.endReadOnlyTransaction();
        }
    }

    public static <T extends Syncable<T>> T findByServerId(long serverId, Class<T> className,
            TransactionControl trancationManager) {
        try {
            DaoManager2 daoManager = trancationManager.beginReadOnlyTransaction();
            SyncableDao syncableDao = (SyncableDao) daoManager.getDAO(className);
            return (T) (Syncable) syncableDao.findByServerId(serverId);
        } finally {
            trancationManager.endReadOnlyTransaction();
        }
    }

    public static <T extends Syncable<T>> List<T> findUnsynchronized(Class<T> clazz,
            TransactionControl trancationManager) {
        try {
            DaoManager2 daoManager = trancationManager.beginReadOnlyTransaction();
            SyncableDao syncableDao = (SyncableDao) daoManager.getDAO(clazz);
            return (List<T>) (List) syncableDao.findUnsynchronized();
        } finally {
            trancationManager.endReadOnlyTransaction();
        }

    }

    public static <T> T runInTransaction(TransactionControl transactionManager, ValueMapper mapper) {
        // Begun outside the try, so a failing begin propagates without any rollback call.
        DaoManager2 daoManager = transactionManager.beginTransaction();
        try {
            T value = (T) mapper.apply(daoManager);
            transactionManager.commit();
            return value;
        } catch (Throwable e) {
            // Any Throwable, including one from commit, triggers a rollback before it is rethrown.
            // After a failed commit, TransactionManager has already rolled back and cleared its
            // state, so this rollback returns at its guard.
            transactionManager.rollback();
            throw e;
        }
    }

}
