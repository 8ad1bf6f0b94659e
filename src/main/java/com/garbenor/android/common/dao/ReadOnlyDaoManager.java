/*
 * Read-only view of another DaoManager2. Each getDAO call fetches the delegate's DAO and wraps it
 * in a new ReadOnlySyncableDao when it is a SyncableDao, otherwise in a ReadOnlyDao.
 */
package com.garbenor.android.common.dao;

public abstract class ReadOnlyDaoManager implements DaoManager2 {

    protected final DaoManager2 delegate;

    public ReadOnlyDaoManager(DaoManager2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearCache() {
        delegate.clearCache();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <T, D extends Dao2<T, ?>> D getDAO(Class<T> domainClass) {
        Dao2 dao = delegate.getDAO(domainClass);
        if (dao instanceof SyncableDao) {
            return (D) new ReadOnlySyncableDao((SyncableDao) dao);
        } else {
            return (D) new ReadOnlyDao(dao);
        }
    }

}
