/*
 * Contract for named-item DAOs: lookup by a set of client ids, a usage-frequency ranking returned
 * as maps keyed by the base DAO's NPC_* constants, and removal of all rows.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import services.migraine.NamedPatientCustomizable;

public interface NamedPatientCustomizableDAO<T extends NamedPatientCustomizable<T>>
        extends SyncableDao<T> {
    Map<String, T> findByClientIds(final Class<T> info, final Set<String> clientIds);
    List<Map<String, Object>> getTopNamedPatientCustomizable(int limit, boolean descending, boolean isLabelNamed);
    void destroyAll();
}
