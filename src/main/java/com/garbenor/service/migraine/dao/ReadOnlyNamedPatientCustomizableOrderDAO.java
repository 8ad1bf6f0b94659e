/*
 * Forwards findOrderForType to the wrapped NamedPatientCustomizableOrderDAO by casting the
 * inherited delegate, and returns the order it finds for the given type without any change or
 * check.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;

import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;

public class ReadOnlyNamedPatientCustomizableOrderDAO extends ReadOnlySyncableDao<NamedPatientCustomizableOrder> implements NamedPatientCustomizableOrderDAO {

    public ReadOnlyNamedPatientCustomizableOrderDAO(NamedPatientCustomizableOrderDAO instance) {
		super(instance);
	}

    @Override
	public NamedPatientCustomizableOrder findOrderForType(NamedPatientCustomizableType type) {
		return ((NamedPatientCustomizableOrderDAO)delegate).findOrderForType(type);
	}

}
