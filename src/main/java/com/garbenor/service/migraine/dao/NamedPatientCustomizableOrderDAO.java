/*
 * Contract for storing the per-type ordering record that the base DAO uses to sort items, looked
 * up by NamedPatientCustomizableType.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDao;

import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;

public interface NamedPatientCustomizableOrderDAO extends SyncableDao<NamedPatientCustomizableOrder> {
    NamedPatientCustomizableOrder findOrderForType(
            NamedPatientCustomizableType namedPatientCustomizableType);
    void destroyAll();
}
