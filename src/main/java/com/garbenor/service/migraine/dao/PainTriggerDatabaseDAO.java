/*
 * Raw-typed trigger DAO. The caller supplies the entity class, and MigrainePainTrigger is always
 * the relation class. findCaughtTriggers lists triggers whose catchStatus is set, ordered by
 * catchDate ascending.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigrainePainTrigger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import services.migraine.PainTrigger;

public class PainTriggerDatabaseDAO
        extends NamedPatientCustomizableBaseDAO
        implements PainTriggerDAO {
    public PainTriggerDatabaseDAO(ConnectionSource connectionSource, Class clazz) throws SQLException {
        super(connectionSource, clazz, MigrainePainTrigger.class);
    }

    @Override
    public List<PainTrigger> findCaughtTriggers() {
        try {
            QueryBuilder<Object, Object> queryBuilder = dao.queryBuilder();
            queryBuilder.where().isNotNull("catchStatus");
            queryBuilder.orderBy("catchDate", true);

            // The double cast turns the raw query result into a PainTrigger list. The elements are
            // of whatever class was given to the constructor.
            return (List<PainTrigger>) (List<?>) queryBuilder.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
