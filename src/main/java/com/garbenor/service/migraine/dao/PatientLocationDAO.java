/*
 * Binds the shared named-item DAO to PatientLocation rows, with MigrainePatientLocation as the
 * relation class, so all relation-based behaviour of the base applies.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePatientLocation;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.PatientLocation;

public class PatientLocationDAO extends NamedPatientCustomizableBaseDAO<PatientLocation> {
    public PatientLocationDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PatientLocation.class, MigrainePatientLocation.class);
    }
}
