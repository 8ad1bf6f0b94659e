/*
 * Forwards findCaughtTriggers to the wrapped PainTriggerDAO by casting the inherited delegate, and
 * returns its list of T as is; nothing else is added.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

import java.util.List;

import services.migraine.PainTrigger;

public class ReadOnlyPainTriggerDAO<T extends PainTrigger<T>> extends ReadOnlySyncableDao<T>
        implements PainTriggerDAO<T> {

    public ReadOnlyPainTriggerDAO(PainTriggerDAO<T> instance) {
        super(instance);
    }

    @Override
    public List<T> findCaughtTriggers() {
        return ((PainTriggerDAO) delegate).findCaughtTriggers();
    }

}
