/*
 * Binds the shared named-customizable DAO base to AttackType rows and passes MigraineAttackType as
 * the second entity class; it adds no queries of its own.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineAttackType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.AttackType;

public class AttackTypeDAO extends NamedPatientCustomizableBaseDAO<AttackType> {
    public AttackTypeDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AttackType.class, MigraineAttackType.class);
    }
}
