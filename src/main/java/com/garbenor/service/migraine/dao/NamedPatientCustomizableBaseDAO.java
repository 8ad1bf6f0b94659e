/*
 * Shared ORMLite data access for named, syncable records of one entity class T, each optionally
 * linked to migraine events through a separate relation table. Deleting goes through the relation
 * DAO first and the row second, in destroy and deleteAllNotRelatedForCurrentUser.
 * cleanUnacceptedNamedPatientCustomizables takes a different path: it moves an UNACCEPTED row's
 * relations to an existing row with the same name, then deletes the UNACCEPTED row.
 * findAllNotDestroyed sorts by a stored per-type order when one exists.
 * getTopNamedPatientCustomizable builds raw SQL from both classes' @DatabaseTable names. Without a
 * relation class, relation handling is skipped and the relation-based queries return empty
 * results.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.android.common.dao.SyncableDaoImpl;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.NamedPatientCustomizableComparator;
import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import services.common.SyncState;
import services.migraine.NamedPatientCustomizableImpl;
import services.migraine.NamedPatientCustomizableOrder;
import services.migraine.NamedPatientCustomizableType;

public abstract class NamedPatientCustomizableBaseDAO<T extends NamedPatientCustomizableImpl<T>> extends SyncableDaoImpl<T>
        implements NamedPatientCustomizableDAO<T> {
    /**
     * Keys of each map returned by getTopNamedPatientCustomizable, holding the row's _id, its name
     * and its relation count.
     */
    public static final String NPC_ID_KEY = "ID";
    public static final String NPC_NAME_KEY = "NAME";
    public static final String NPC_FREQUENCY_KEY = "FREQUENCY";

    /**
     * Built on the first cleanup call and reused afterwards. Argument 0 holds the client id to
     * exclude and argument 1 holds the name to match, so both are rebound for every row checked.
     */
    private PreparedQuery<T> unacceptedDuplicatedQuery;
    private final Class<T> clazz;
    /**
     * Relation entity class. When it is null, relation cleanup is skipped, and findByClientIds and
     * getTopNamedPatientCustomizable return empty results.
     */
    private final Class<? extends AbstractMigraineEventInfo<T>> migraineEventInfoClass;
    private final NamedPatientCustomizableOrderDAO namedPatientCustomizableOrderDAO;
    /**
     * Null exactly when the relation class passed to the constructor is null.
     */
    private final MigraineEventInfoDAO<T> migrainePatientCustomizableDAO;

    public NamedPatientCustomizableBaseDAO(ConnectionSource connectionSource,
                                           Class<T> clazz,
                                           Class<? extends AbstractMigraineEventInfo<T>> info) throws SQLException {
        super(connectionSource, clazz);
        this.clazz = clazz;
        this.migraineEventInfoClass = info;
        // Each instance creates its own order DAO on the same connection source; only
        // findAllNotDestroyed uses it.
        namedPatientCustomizableOrderDAO
                = new NamedPatientCustomizableOrderDatabaseDAO(connectionSource);

        if (info != null) {
            migrainePatientCustomizableDAO
                    = new MigraineEventInfoDAO<T>(connectionSource, info, clazz);
        } else {
            migrainePatientCustomizableDAO = null;
        }
    }

    /**
     * Removes every relation row that references clientId, deleting each one by its (migraine
     * event, event info) pair. It does nothing when there is no relation DAO, and SQL failures are
     * rethrown unchecked.
     */
    private void deleteMigraineNamedPatientCustomizableRelations(String clientId) {
        if (this.migrainePatientCustomizableDAO != null) {
            try {
                List<AbstractMigraineEventInfo<T>> relations
                        = migrainePatientCustomizableDAO.findByEventInfo(clientId);

                for (AbstractMigraineEventInfo<T> info: relations) {
                    migrainePatientCustomizableDAO
                            .delete(info.getMigraineEvent(), info.getEventInfo());
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Points every relation that referenced previousClientId at newNamedPatientCustomizable and
     * saves each relation through the relation DAO.
     */
    private void updateMigraineNamedPatientCustomizableRelation(
            String previousClientId, T newNamedPatientCustomizable) {
        if (this.migrainePatientCustomizableDAO != null) {
            try {
                List<AbstractMigraineEventInfo<T>> relations
                        = migrainePatientCustomizableDAO.findByEventInfo(previousClientId);

                for (AbstractMigraineEventInfo<T> info: relations) {
                    info.setEventInfo(newNamedPatientCustomizable);
                    // force the migraine event to UPDATED
                    info.getMigraineEvent().setSyncState(SyncState.UPDATED);
                    // The new sync state is only set on the in-memory event; this call is given
                    // just the relation, so whether the event row is written depends on
                    // MigraineEventInfoDAO.update.
                    migrainePatientCustomizableDAO.update(info);
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Deletes the UNACCEPTED namedPatientCustomizables for which another one with the same
     * name (ignoring case and surrounding spaces) exists, moving their migraine relations to it.
     */
    public void cleanUnacceptedNamedPatientCustomizables() {
        try {
            if (unacceptedDuplicatedQuery == null) {
                QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
                // Builds "_id <> ? AND UPPER(TRIM(name)) = UPPER(TRIM(?))". Excluding the row's
                // own id stops it from matching itself. The query does not filter on sync state,
                // so the match can be a row in any state.
                queryBuilder.where().ne("_id", new SelectArg())
                        .and().raw(String.format("UPPER(TRIM(%s)) = UPPER(TRIM(?))", "name"),
                                new SelectArg(SqlType.STRING));
                unacceptedDuplicatedQuery = queryBuilder.prepare();
            }

            List<T> unaccepted = findBySyncState(SyncState.UNACCEPTED);
            // Example: two UNACCEPTED rows, A " Coffee" then B "coffee". A matches B, so A's
            // relations move to B and A is deleted. When B is checked, A is already gone, so B has
            // no match and is kept.
            for (T namedPatientCustomizable : unaccepted) {
                unacceptedDuplicatedQuery.setArgumentHolderValue(0, namedPatientCustomizable.getClientId());
                unacceptedDuplicatedQuery.setArgumentHolderValue(1, namedPatientCustomizable.getName());

                T duplicate = dao.queryForFirst(unacceptedDuplicatedQuery);
                if (duplicate != null) {
                    updateMigraineNamedPatientCustomizableRelation(namedPatientCustomizable.getClientId(), duplicate);
                    // Deleted directly, not through destroy, because its relations were moved
                    // rather than removed; no NotPersistedException check happens here.
                    dao.delete(namedPatientCustomizable);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Destroys every row whose userId differs from the given one. Each row goes through destroy,
     * so its relations are removed too. A NULL userId never satisfies the SQL <> test, so such
     * rows stay.
     */
    public void deleteAllNotRelatedForCurrentUser(long userId) {
        try {
            QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().ne("userId", userId);
            PreparedQuery<T> query = queryBuilder.prepare();

            List<T> namedPatientCustomizables = dao.query(query);

            for (T namedPatientCustomizable : namedPatientCustomizables) {
                // If destroy throws for one row, the loop stops and the remaining rows are left in
                // place.
                destroy(namedPatientCustomizable);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<T> findAllNotDestroyed() {
        // The list from the superclass is sorted in place. It keeps its original order when the
        // data class maps to no type or no order is stored for that type.
        List<T> namedPatientCustomizables = super.findAllNotDestroyed();

        final NamedPatientCustomizableType type
                = NamedPatientCustomizableType.forClass(dao.getDataClass());
        if (type != null) {
            NamedPatientCustomizableOrder namedPatientCustomizableOrder
                    = namedPatientCustomizableOrderDAO.findOrderForType(type);
            if (namedPatientCustomizableOrder != null) {
                Collections.sort(
                        namedPatientCustomizables,
                        new NamedPatientCustomizableComparator(namedPatientCustomizableOrder));
            }
        }

        return namedPatientCustomizables;
    }

    @Override
    public Map<String, T> findByClientIds(final Class<T> info, final Set<String> clientIds) {
        // The info argument is only null-checked; the lookup always reads T's own table. Ids that
        // match no row are simply absent from the result.
        if (info != null && migraineEventInfoClass != null) {
            try {
                final QueryBuilder<T, String> query = dao.queryBuilder();
                query.where().in("_id", new ArrayList<String>(clientIds));

                final List<T> namedPatientCustomizables = query.query();
                final Map<String, T> byClientId = new HashMap<String, T>(namedPatientCustomizables.size());

                for (T namedPatientCustomizable : namedPatientCustomizables) {
                    // Keyed by client id, which is the _id column queried above, so each id
                    // appears once.
                    byClientId.put(namedPatientCustomizable.getClientId(), namedPatientCustomizable);
                }

                return byClientId;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return Collections.emptyMap();
    }

    @Override
    public List<Map<String, Object>> getTopNamedPatientCustomizable(int limit, boolean descending, boolean isLabelNamed) {
        if (clazz == null || migraineEventInfoClass == null) {
            return Collections.emptyList();
        }

        // LEFT JOIN keeps names with no relations, and they get frequency 0 because COUNT skips
        // the NULL joined column. A plain JOIN drops those names.
        final String joinClause = isLabelNamed ? "LEFT JOIN" : "JOIN";

        // Both entity classes must carry @DatabaseTable, since tableName() is read from the
        // annotation directly.
        final String namedPatientCustomizableTableName
                = clazz.getAnnotation(DatabaseTable.class).tableName();
        final String migraineLabelTableName
                = migraineEventInfoClass.getAnnotation(DatabaseTable.class).tableName();

        // Placeholders: 1 item table, 2 name, 3 _id, 4 relation table, 5 event_info_id, 6 visible,
        // 7 direction, 8 join. Only rows with visible = 1 are counted. Rows with the same name
        // form one group, so the _id reported for that group comes from one of its rows. Ties on
        // frequency are broken by name, ascending.
        String sql = "SELECT %1$s.%3$s, %1$s.%2$s,  COUNT(%4$s.%5$s) as frequency"
                + " FROM %1$s %8$s %4$s ON %1$s.%3$s = %4$s.%5$s"
                + " WHERE %1$s.%6$s = 1"
                + " GROUP BY %1$s.%2$s ORDER BY frequency %7$s, %1$s.%2$s ASC";

        sql = String.format(Locale.US, sql, namedPatientCustomizableTableName, "name",
                "_id", migraineLabelTableName, "event_info_id",
                "visible", (descending ? "DESC" : "ASC"), joinClause);

        // A limit of zero or less means no LIMIT clause, so every group is returned.
        if (limit > 0) {
            sql = sql + " LIMIT " + limit;
        }

        try {
            // The column types are fixed to STRING, STRING, INTEGER, so the frequency value stored
            // under NPC_FREQUENCY_KEY is an Integer.
            GenericRawResults<Object[]> results = dao.queryRaw(sql,
                    new DataType[] { DataType.STRING, DataType.STRING, DataType.INTEGER });
            List<Object[]> rows = results.getResults();
            List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(rows.size());
            for (Object[] row : rows) {
                Map<String, Object> entry = new HashMap<String, Object>();
                entry.put(NPC_ID_KEY, row[0]);
                entry.put(NPC_NAME_KEY, row[1]);
                entry.put(NPC_FREQUENCY_KEY, row[2]);
                result.add(entry);
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy(T info) {
        try {
            // Relations are deleted first and stay deleted even if the row delete below affects
            // nothing.
            deleteMigraineNamedPatientCustomizableRelations(info.getClientId());
            int result = dao.delete(info);
            // delete returns the number of rows removed. Zero means the item was not stored, so it
            // is reported and then thrown as NotPersistedException.
            if (result == 0) {
                NotPersistedException ex = new NotPersistedException(info);
                MainApplication.reportException(getClass().getName(), ex);
                throw ex;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
