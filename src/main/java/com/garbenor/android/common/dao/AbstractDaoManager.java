/*
 * Base DaoManager2 that builds the DAO for each supported class on first request, using the
 * subclass's createDAO, and keeps it in classesToDaos for the life of this manager.
 * TransactionManager creates a new instance for each transaction, so cached DAOs last only that
 * long.
 */
package com.garbenor.android.common.dao;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDaoManager implements DaoManager2 {

    protected final ConnectionSource connectionSource;

    protected final Map<Class<?>, Dao2<?, ?>> classesToDaos = new HashMap<Class<?>, Dao2<?, ?>>();

    public AbstractDaoManager(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    public void clearCache() {
        // Clears ORMLite's static DAO cache. The classesToDaos map of this manager is not touched.
        DaoManager.clearCache();
    }

    protected abstract String getLoggingTag();

    protected abstract <T> Dao2<?, ?> createDAO(Class<T> domainClass);

    public abstract Set<Class<?>> getSupportedClasses();

    @SuppressWarnings("unchecked")
    public final <T, D extends Dao2<T, ?>> D getDAO(Class<T> clazz){
        if (!getSupportedClasses().contains(clazz)) {
            getLoggingTag();
            throw new RuntimeException("DAO requested for an unexpected class: " + clazz.getName());
        }
        Dao2<?, ?> dao = classesToDaos.get(clazz);
        if (dao == null) {
            dao = createDAO(clazz);
            classesToDaos.put(clazz, dao);
        }
        // Unchecked cast: if the caller's D does not match what createDAO built, a
        // ClassCastException appears at the call site.
        return (D) dao;

    }
}
