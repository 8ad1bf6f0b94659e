/*
 * Contract for storing items: save one, validate parameters into a ValidatedEntity, convert a raw
 * list, and report which entity class it handles.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;

import java.util.List;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;

public interface PatientCustomizableRepository {
    void save(NamedPatientCustomizable item);
    ValidatedEntity validate(NamedPatientCustomizableParameters param);
    List convert(List list);
    Class getEntityClass();
}
