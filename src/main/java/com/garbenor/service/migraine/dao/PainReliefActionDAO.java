/*
 * Binds the shared named-item DAO to PainReliefAction rows, with MigrainePainReliefAction as the
 * relation class, so relation cleanup, frequency ranking and client-id lookup are all active.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.PainReliefAction;

public class PainReliefActionDAO extends NamedPatientCustomizableBaseDAO<PainReliefAction> {
    public PainReliefActionDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PainReliefAction.class, MigrainePainReliefAction.class);
    }
}
