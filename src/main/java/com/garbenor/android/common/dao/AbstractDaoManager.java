package com.garbenor.android.common.dao;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDaoManager implements DaoManager2 {

    protected final ConnectionSource connectionSource;

    /**
     * Filled lazily with one DAO per domain class, kept for the life of this manager.
     */
    protected final Map<Class<?>, Dao2> classesToDaos = new HashMap<Class<?>, Dao2>();

    public AbstractDaoManager(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * Clears ORMLite's global DAO cache, not classesToDaos.
     */
    public void clearCache() {
        DaoManager.clearCache();
    }

    protected abstract String getLoggingTag();

    protected abstract Dao2 createDAO(Class domainClass);

    public abstract Set getSupportedClasses();

    /**
     * Classes outside getSupportedClasses are rejected before anything is built. Each supported
     * class gets its DAO created at most once and then reused.
     */
    public final <T> Dao2 getDAO(Class<T> clazz){
        if (!getSupportedClasses().contains(clazz)) {
            getLoggingTag();
            throw new RuntimeException("DAO requested for an unexpected class: " + clazz.getName());
        }
        Dao2 dao = classesToDaos.get(clazz);
        if (dao == null) {
            dao = createDAO(clazz);
            classesToDaos.put(clazz, dao);
        }
        return dao;

    }
}
