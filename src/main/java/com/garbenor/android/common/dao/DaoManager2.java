package com.garbenor.android.common.dao;

/**
 * Source of DAOs per domain class, writable or wrapped read-only.
 */
public interface DaoManager2 {
    
    void clearCache();
    
    <T> Dao2 getDAO(Class<T> domainClass);

}
