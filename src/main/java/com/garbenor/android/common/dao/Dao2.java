package com.garbenor.android.common.dao;

import java.util.List;

/**
 * Untyped CRUD contract shared by writable and read-only DAOs.
 */
public interface Dao2 {

    long countAll();

    Object create(Object obj);

    void destroy(Object object);

    boolean exists(Object id);

    Object find(Object id);

    List<Object> findAll();

    Object update(Object obj);
}
