/*
 * Hands out a DAO for each domain class and clears the DAO cache.
 */
package com.garbenor.android.common.dao;

public interface DaoManager2 {
    
    void clearCache();
    
    <T, D extends Dao2<T, ?>> D getDAO(Class<T> domainClass);

}
