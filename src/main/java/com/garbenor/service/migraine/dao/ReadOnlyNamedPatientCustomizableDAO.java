/*
 * Forwards the two customizable-specific queries to the wrapped NamedPatientCustomizableDAO by
 * casting the inherited delegate, and returns its results unchanged. The type parameter T ties the
 * wrapper, the delegate and the returned entities to one entity type.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import services.migraine.NamedPatientCustomizable;

public class ReadOnlyNamedPatientCustomizableDAO<T extends NamedPatientCustomizable<T>> extends ReadOnlySyncableDao<T>
        implements NamedPatientCustomizableDAO<T> {

    public ReadOnlyNamedPatientCustomizableDAO(NamedPatientCustomizableDAO<T> instance) {
        super(instance);
    }

    @Override
    public Map<String, T> findByClientIds(Class<T> clazz, Set<String> clientIds) {
    	return ((NamedPatientCustomizableDAO<T>) delegate).findByClientIds(clazz, clientIds);
    }
    
    @Override
	public List<Map<String, Object>> getTopNamedPatientCustomizable( int topCount,
			boolean activeOnly, boolean presetsOnly) {
        // The three arguments keep their order, so topCount, activeOnly and presetsOnly reach the
        // delegate exactly as given.
        return ((NamedPatientCustomizableDAO<T>) delegate).getTopNamedPatientCustomizable(
				topCount, activeOnly, presetsOnly);
	}

}
