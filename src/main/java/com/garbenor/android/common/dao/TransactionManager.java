/*
 * Runs database work in per-thread transactions over the connection source supplied by the
 * DatabaseHelperProvider. A thread calls beginTransaction or beginReadOnlyTransaction, which takes
 * the shared lock, pins one connection to the source with saveSpecialConnection and builds a DAO
 * manager by reflection. The thread must then call commit or rollback, or endReadOnlyTransaction.
 * These unpin the connection, clear the thread-local state and release the lock. A writable
 * transaction runs alone, while read-only ones can overlap. Each thread may hold only one
 * transaction, and nesting throws.
 */
package com.garbenor.android.common.dao;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Savepoint;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TransactionManager implements TransactionControl {

    /**
     * The six thread-locals hold one thread's transaction. Begin sets them and the matching
     * release removes them all.
     */
    private final ThreadLocal connectionSourceLocal = new ThreadLocal();

    /**
     * Null when no transaction is open, TRUE for read-only, FALSE for writable. commit, rollback
     * and endReadOnlyTransaction act only on their matching value and otherwise return quietly.
     */
    private final ThreadLocal readOnlyLocal = new ThreadLocal();

    private final ThreadLocal connectionLocal = new ThreadLocal();

    /**
     * Savepoint taken at begin, which commit and rollback are issued against. It stays null if the
     * connection was closed at begin.
     */
    private final ThreadLocal savepointLocal = new ThreadLocal();

    private final ThreadLocal writeDaoManagerLocal = new ThreadLocal();

    private final ThreadLocal readDaoManagerLocal = new ThreadLocal();

    /**
     * Shared by every thread using this instance. A writer holds the write lock for its whole
     * transaction and a reader the read lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final Context context;

    private final DatabaseHelperProvider databaseHelperProvider;

    /**
     * Must extend AbstractDaoManager and have a public constructor taking a ConnectionSource,
     * because createDaoManager invokes that constructor by reflection.
     */
    private final Class daoManagerClass;

    /**
     * Must extend ReadOnlyDaoManager and have a public constructor taking a DaoManager2.
     */
    private final Class readOnlyDaoManagerClass;

    public TransactionManager(Context context, DatabaseHelperProvider helperProvider,
            Class daoManagerClass, Class readOnlyDaoManagerClass) {
        this.context = context;
        this.databaseHelperProvider = helperProvider;
        this.daoManagerClass = daoManagerClass;
        this.readOnlyDaoManagerClass = readOnlyDaoManagerClass;

    }

    private AbstractDaoManager createDaoManager()
            throws NoSuchMethodException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Constructor constructor = daoManagerClass.getConstructor(new Class[] { ConnectionSource.class });
        // Passes the current thread's connection source, so it must run after begin has set it. A
        // new manager is built for each transaction.
        return (AbstractDaoManager) constructor.newInstance(new Object[] { (ConnectionSource) connectionSourceLocal
                .get() });
    }

    private ReadOnlyDaoManager createReadOnlyDaoManager()
            throws NoSuchMethodException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        Constructor constructor = readOnlyDaoManagerClass.getConstructor(new Class[] { DaoManager2.class });
        // Wraps a full manager on the same connection source. Writes are blocked only by the
        // wrapper DAOs it hands out.
        DaoManager2 daoManager = createDaoManager();
        return (ReadOnlyDaoManager) constructor.newInstance(new Object[] { daoManager });
    }

    private void releaseWriteConnection() {
        DatabaseConnection connection = (DatabaseConnection) connectionLocal.get();
        // Unpins the connection before the thread-locals are cleared, because the connection
        // source is read from them.
        if (connection != null) {
            ((ConnectionSource) this.connectionSourceLocal.get())
                    .clearSpecialConnection(connection);
        }
        writeDaoManagerLocal.remove();
        readOnlyLocal.remove();
        savepointLocal.remove();
        connectionLocal.remove();
        connectionSourceLocal.remove();
    }

    private void releaseReadConnection() {
        DatabaseConnection connection = (DatabaseConnection) connectionLocal.get();
        if (connection != null) {
            ((ConnectionSource) this.connectionSourceLocal.get())
                    .clearSpecialConnection(connection);
        }
        // Same steps as releaseWriteConnection, except that it clears the read DAO manager slot.
        readDaoManagerLocal.remove();
        readOnlyLocal.remove();
        savepointLocal.remove();
        connectionLocal.remove();
        connectionSourceLocal.remove();
    }

    @Override
    public void endReadOnlyTransaction() {
        // Unlocking a read lock this thread does not hold would throw
        // IllegalMonitorStateException. This guard returns instead when no read-only transaction
        // is open here.
        if (!Boolean.TRUE.equals(readOnlyLocal.get())) {
            // fail silently
            return;
        }
        try {
            releaseReadConnection();
        } finally {
            // In finally, so the read lock is released even if unpinning the connection throws.
            lock.readLock().unlock();
        }
    }

    @Override
    public DaoManager2 beginTransaction() {
        // Checked before locking. A thread already inside a read-only transaction would otherwise
        // block forever, since ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
        if (connectionLocal.get() != null) {
            throw new IllegalStateException("A transaction has already been started!");
        }
        // Waits until no other thread holds the read or the write lock.
        lock.writeLock().lock();
        try {
            connectionSourceLocal.set(databaseHelperProvider.getDatabaseHelper(context)
                    .getConnectionSource());
            connectionLocal.set(((ConnectionSource) connectionSourceLocal.get())
                    .getReadWriteConnection(null));
            // Once saved, this connection is what the source hands out until it is cleared. If
            // saving fails, the state is released and the outer catch unlocks.
            if (!((ConnectionSource) connectionSourceLocal.get())
                    .saveSpecialConnection((DatabaseConnection) connectionLocal.get())) {
                // release the connection if it cannot be saved
                releaseWriteConnection();
                throw new IllegalStateException("An unexpected connection has been saved already");
            }
            readOnlyLocal.set(Boolean.FALSE);
            // A savepoint is taken only on an open connection. Otherwise commit and rollback
            // receive null.
            if (!((DatabaseConnection) connectionLocal.get()).isClosed()) {
                savepointLocal.set(((DatabaseConnection) connectionLocal.get())
                        .setSavePoint("TX-MANAGER"));
            }
            try {
                writeDaoManagerLocal.set(createDaoManager());
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return (DaoManager2) this.writeDaoManagerLocal.get();

        } catch (RuntimeException ex) {
            // Any failure after locking unlocks, clears this thread's state and rethrows. Checked
            // throwables are wrapped in a RuntimeException.
            lock.writeLock().unlock();
            releaseWriteConnection();
            throw ex;
        } catch (Throwable ex) {
            lock.writeLock().unlock();
            releaseWriteConnection();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public ReadOnlyDaoManager beginReadOnlyTransaction() {
        if (connectionLocal.get() != null) {
            throw new IllegalStateException("A transaction has already been started!");
        }
        // Shared lock: any number of readers at once, but none while a writer holds the write
        // lock.
        lock.readLock().lock();
        try {
            connectionSourceLocal.set(databaseHelperProvider.getDatabaseHelper(context)
                    .getConnectionSource());
            connectionLocal.set(((ConnectionSource) connectionSourceLocal.get()).
                    getReadOnlyConnection(null));
            if (!((ConnectionSource) connectionSourceLocal.get()).
                    saveSpecialConnection((DatabaseConnection) connectionLocal.get())) {
                // release the connection if it cannot be saved
                releaseReadConnection();
                throw new IllegalStateException("An unexpected connection has been saved already");
            }
            // No savepoint is taken in read-only mode.
            readOnlyLocal.set(Boolean.TRUE);
            try {
                readDaoManagerLocal.set(createReadOnlyDaoManager());
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return (ReadOnlyDaoManager) readDaoManagerLocal.get();
        } catch (RuntimeException ex) {
            lock.readLock().unlock();
            releaseReadConnection();
            throw ex;
        } catch (Throwable ex) {
            lock.readLock().unlock();
            releaseReadConnection();
            throw new RuntimeException(ex);
        }

    }

    @Override
    public void commit() {
        // Acts only inside a writable transaction on this thread. Otherwise it returns without
        // error.
        if (!Boolean.FALSE.equals(readOnlyLocal.get())) {
            // fail silently
            return;
        }
        // Commits against the begin savepoint. Only after that succeeds are the write lock
        // released and the state cleared.
        try {
            ((DatabaseConnection) connectionLocal.get())
                    .commit((Savepoint) savepointLocal.get());
            lock.writeLock().unlock();
            releaseWriteConnection();
        } catch (Throwable ex) {
            // If committing fails the write lock is still held, so rollback releases it and clears
            // the state before the wrapped error is thrown.
            rollback();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void rollback() {
        if (!Boolean.FALSE.equals(readOnlyLocal.get())) {
            // fail silently
            return;
        }
        // Rollback errors are swallowed. The write lock is always unlocked in finally, and the
        // state is cleared afterwards.
        try {
            ((DatabaseConnection) connectionLocal.get())
                    .rollback((Savepoint) savepointLocal.get());
        } catch (Throwable ignored) {
            // fail silently
        } finally {
            lock.writeLock().unlock();
        }
        releaseWriteConnection();
    }

}
