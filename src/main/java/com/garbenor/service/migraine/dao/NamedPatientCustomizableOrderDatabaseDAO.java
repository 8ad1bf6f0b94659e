/*
 * ORMLite-backed order store. The constructor prepares one query for a given type, and
 * findOrderForType binds that type and returns the first match, or null.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.SyncableDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.common.SyncState;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;

public class NamedPatientCustomizableOrderDatabaseDAO
        extends SyncableDaoImpl<NamedPatientCustomizableOrder>
        implements NamedPatientCustomizableOrderDAO {
    /**
     * Prepared once in the constructor and reused. Its single SelectArg at index 0 holds the type,
     * so each call rebinds it before running the query.
     */
    public PreparedQuery<NamedPatientCustomizableOrder> findOrderForTypeQuery;
    public NamedPatientCustomizableOrderDatabaseDAO(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, NamedPatientCustomizableOrder.class);

        QueryBuilder<NamedPatientCustomizableOrder, String> queryBuilder = dao.queryBuilder();
        // ORMLite combines the chained terms left to right, giving (syncState IS NULL OR syncState
        // <> DESTROYED) AND type = ?, so a null state counts as live.
        queryBuilder.where()
                .isNull("syncState")
                    .or().ne("syncState", SyncState.DESTROYED)
                .and().eq("namedPatientCustomizableType",
                        new SelectArg());
        // The double cast only adapts the prepared query's generic type.
        findOrderForTypeQuery = (PreparedQuery<NamedPatientCustomizableOrder>) (PreparedQuery) queryBuilder.prepare();
    }

    @Override
    public NamedPatientCustomizableOrder findOrderForType(
            NamedPatientCustomizableType namedPatientCustomizableType) {
        try {
            findOrderForTypeQuery.setArgumentHolderValue(0, namedPatientCustomizableType);
            // Returns null when no order is stored for the type; in that case findAllNotDestroyed
            // leaves its list in its original order.
            return (NamedPatientCustomizableOrder) dao.queryForFirst(
                    findOrderForTypeQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
