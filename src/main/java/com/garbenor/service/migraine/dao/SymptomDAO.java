package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineSymptom;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.Symptom;

public class SymptomDAO extends NamedPatientCustomizableBaseDAO<Symptom> {

    /**
     * Creates the symptom DAO.
     *
     * @param source
     *            the connection source
     * @throws SQLException
     *             thrown when a DB operation fails
     */
    public SymptomDAO(ConnectionSource source) throws SQLException {
        // Binds the customizable base DAO to Symptom entries, with MigraineSymptom as the
        // per-event record class.
        super(source, Symptom.class, MigraineSymptom.class);
    }

}
