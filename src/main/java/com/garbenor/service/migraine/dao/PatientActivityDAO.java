/*
 * Binds the shared named-item DAO to PatientActivity rows, with MigrainePatientActivity as the
 * relation class, so all relation-based behaviour of the base applies.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePatientActivity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.PatientActivity;

public class PatientActivityDAO extends NamedPatientCustomizableBaseDAO<PatientActivity> {
    public PatientActivityDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PatientActivity.class, MigrainePatientActivity.class);
    }
}
