/*
 * Shared persistence logic for patient event info entities on top of an ORMLite DAO. Updates and
 * deletes report a missing row as NotPersistedException, and a cleanup pass merges each UNACCEPTED
 * entity into another row with the same name. Subclasses supply two relation hooks: one removes
 * relations for an id before deletion, and the other repoints relations from a duplicate to its
 * replacement. Every SQLException is wrapped in a RuntimeException.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.sync.SyncState;
import com.garbenor.android.common.dao.AbstractSyncableDAO;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.service.migraine.PatientEventInfo;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public abstract class PatientEventInfoBaseDAO<T extends PatientEventInfo<T>> extends AbstractSyncableDAO<T> {
    /**
     * Built lazily on the first cleanup call and reused afterwards; only its two argument values
     * change for each entity.
     */
    private PreparedQuery<T> unacceptedDuplicatedQuery;

    public PatientEventInfoBaseDAO(ConnectionSource connectionSource, Class<T> clazz) {
        super(connectionSource, clazz);
    }

    @Override
    public T update(T entity) {
        try {
            // The existence check runs first, so a missing row raises NotPersistedException
            // instead of silently updating nothing.
            if (find(entity.getId()) == null) {
                throw new NotPersistedException(entity);
            }
            dao.update(entity);
            return entity;
        } catch (SQLException e) {
            throw new RuntimeException("Could not update entity", e);
        }
    }

    @Override
    public void destroy(T entity) {
        try {
            // Relations are removed before the entity row is deleted. A delete count of zero after
            // that still throws NotPersistedException.
            deleteMigrainePatientEventInfoRelations(entity.getId());
            int deleted = dao.delete(entity);
            if (deleted == 0) {
                throw new NotPersistedException(entity);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void cleanUnacceptedPatientEventInfos() {
        try {
            if (unacceptedDuplicatedQuery == null) {
                QueryBuilder<T, Long> qb = dao.queryBuilder();
                // Argument 0 is the id to exclude and argument 1 is the name, in the order the
                // SelectArgs are added. The raw clause compares trimmed names without regard to
                // case, so "  Aura " matches "aura".
                qb.where().ne("_id", new SelectArg()).and().raw(String.format("UPPER(TRIM(%s)) = UPPER(TRIM(?))", "name"), new SelectArg(SqlType.STRING));
                unacceptedDuplicatedQuery = qb.prepare();
            }

            List<T> patientEventInfos = findBySyncState(SyncState.UNACCEPTED);
            for (T patientEventInfo : patientEventInfos) {
                unacceptedDuplicatedQuery.setArgumentHolderValue(0, patientEventInfo.getId());
                unacceptedDuplicatedQuery.setArgumentHolderValue(1, patientEventInfo.getName());
                // Any other row with the same normalized name qualifies, whatever its sync state.
                T replacement = dao.queryForFirst(unacceptedDuplicatedQuery);
                if (replacement != null) {
                    // Relations are moved to the replacement first, so they are repointed before
                    // the row they refer to is deleted.
                    updateMigrainePatientEventInfoRelation(patientEventInfo.getId(), replacement);
                    dao.delete(patientEventInfo);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract void deleteMigrainePatientEventInfoRelations(long id);

    protected abstract void updateMigrainePatientEventInfoRelation(long id, T replacement);
}
