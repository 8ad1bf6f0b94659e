/*
 * Adds queries and one bulk update for Medication rows on top of the shared base DAO, built with
 * ORMLite Where clauses. Both lookups return only visible medications whose syncState is NULL or
 * not DESTROYED. The update sets first_use_date, syncState and lastModifiedTime in a single
 * statement, and any SQLException is rethrown wrapped in RuntimeException.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.service.migraine.MigraineMedication;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import services.common.SyncState;
import services.migraine.Medication;

public class MedicationDAO extends NamedPatientCustomizableBaseDAO<Medication> {
    public MedicationDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Medication.class, MigraineMedication.class);
    }
    
    /*
     * Visible, not destroyed medications whose reminders column is set and not an empty set.
     */
    public List<Medication> getMedicationsWithReminders() {
        try {
            QueryBuilder<Medication, String> queryBuilder = dao.queryBuilder();
            Where<Medication, String> where = queryBuilder.where();
            where.and(where.eq("visible", true),
                    where.or(where.isNull("syncState"), where.ne("syncState", SyncState.DESTROYED)),
                    where.isNotNull("medication_reminders"),
                    where.ne("medication_reminders", Collections.emptySet()));
            return (List<Medication>) (List) queryBuilder.query();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns medications first used on or before date; the isNotNull test leaves out rows without
     * a first_use_date.
     */
    public List<Medication> getPastMedicationsFromDate(Date date) {
        try {
            QueryBuilder<Medication, String> queryBuilder = dao.queryBuilder();
            Where<Medication, String> where = queryBuilder.where();
            where.and(
                    where.eq("visible", true),
                    where.or(where.isNull("syncState"), where.ne("syncState", SyncState.DESTROYED)),
                    where.isNotNull("first_use_date"),
                    where.le("first_use_date", date));
            return (List<Medication>) (List) queryBuilder.query();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Only ever moves first_use_date earlier: a row changes when its date is NULL or at or after
     * firstDrugIntakeTime. For example, a stored 10:00 is replaced by 09:00 but kept against
     * 11:00. Changed rows are marked UPDATED, and lastModifiedTime is set to the current time.
     */
    public void updateMedicationFirstUseDate(List<String> medIds, Date firstDrugIntakeTime) {
        try {
            UpdateBuilder<Medication, String> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("first_use_date", firstDrugIntakeTime);
            updateBuilder.updateColumnValue("syncState", SyncState.UPDATED);
            updateBuilder.updateColumnValue("lastModifiedTime", new Date());

            Where<Medication, String> where = updateBuilder.where();
            where.and(
                where.in("_id", medIds),
                where.or(
                    where.isNull("first_use_date"),
                    where.ge("first_use_date", firstDrugIntakeTime)));

            updateBuilder.update();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
