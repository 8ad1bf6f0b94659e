/*
 * Binds the shared named-item DAO to PatientAura rows, with MigrainePatientAura as the relation
 * class, so all relation-based behaviour applies.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePatientAura;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.PatientAura;

public class PatientAuraDAO extends NamedPatientCustomizableBaseDAO<PatientAura> {
    public PatientAuraDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PatientAura.class, MigrainePatientAura.class);
    }
}
