/*
 * CRUD contract for entities of type T keyed by ID, implemented by CrudDao and ReadOnlyDao.
 */
package com.garbenor.android.common.dao;

import java.util.List;

public interface Dao2<T, ID> {

    long countAll();

    T create(T obj);

    void destroy(T object);

    boolean exists(ID id);

    T find(ID id);

    List<T> findAll();

    T update(T obj);
}
