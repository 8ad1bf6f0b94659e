/*
 * Stores migraine events through ORMLite and keeps each event's details in separate link tables.
 * The details are triggers, relief actions and medications for each relief scale, activities,
 * auras, symptoms, pain positions, pain intensity, menstrual cycle status, attack types and
 * location. Writes first validate the referenced entities, then insert or update the event row,
 * then reconcile each link table with the event object: values no longer present are deleted and
 * the rest are created or updated. Reads query the event table, often through queries prepared
 * once in the constructor, then copy the details back onto each event, either all of them or pain
 * intensity only. Many queries skip rows whose syncState is DESTROYED, overlap questions are
 * answered by raw self-joins on startTime and endTime, and SQL failures are rethrown unchecked.
 */
package com.garbenor.service.migraine.dao;

import com.google.common.collect.Sets;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.NpcExtractor;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;
import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.garbenor.service.migraine.AbstractScaledMigraineEventInfo;
import com.garbenor.service.migraine.MigraineAttackType;
import com.garbenor.service.migraine.MigraineMedication;
import com.garbenor.service.migraine.MigraineMenstrualCycleStatus;
import com.garbenor.service.migraine.MigrainePainIntensity;
import com.garbenor.service.migraine.MigrainePainPosition;
import com.garbenor.service.migraine.MigrainePainReliefAction;
import com.garbenor.service.migraine.MigrainePainTrigger;
import com.garbenor.service.migraine.MigrainePatientActivity;
import com.garbenor.service.migraine.MigrainePatientAura;
import com.garbenor.service.migraine.MigrainePatientLocation;
import com.garbenor.service.migraine.MigraineSymptom;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.apache.commons.collections4.CollectionUtils;

import services.common.NamedUserCustomizable;
import services.common.SyncState;
import services.migraine.AttackType;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import com.garbenor.service.migraine.PainPosition;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.ReliefScale;
import services.migraine.Symptom;
import services.migraine.migrainerel.AttackTypeRelation;
import services.migraine.migrainerel.MenstrualCycleStatusRelation;
import services.migraine.migrainerel.PainIntensityRelation;
import services.migraine.migrainerel.PainPositionRelation;
import services.migraine.migrainerel.PainReliefActionRelation;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.migrainerel.PatientActivityRelation;
import services.migraine.migrainerel.PatientAuraRelation;
import services.migraine.migrainerel.PatientLocationRelation;
import services.migraine.migrainerel.SymptomRelation;

import utils.StringUtils;

/**
 * One instance builds all of its detail DAOs from a single ConnectionSource, and its prepared
 * queries are fixed once the constructor returns.
 */
public class MigraineEventDatabaseDAO implements MigraineEventDAO {

    private static final String TAG = "MigraineEventDAO";

    private static final String TRANS_ERROR_MESSAGE = "Couldn't complete the transaction!";

    /**
     * Upper bound used when no start-time limit is wanted: startTime <= MAX_DATE holds for any
     * stored date, so only the other completeness conditions filter rows.
     */
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);

    /**
     * Table of the events themselves; every prepared query below is built from its query builder.
     */
    private final Dao<MigraineEvent, String> migraineEventDao;

    /**
     * Link-table DAOs, one per detail kind; the scaled variants also store a ReliefScale on each
     * row, so the same entity can sit under several scales.
     */
    private final MigraineEventInfoDAO<PainTrigger> migrainePainTriggerDao;

    private final ScaledMigraineEventInfoDAO<PainReliefAction> migraineReliefActionDao;

    private final ScaledMigraineEventInfoDAO<Medication> migraineMedicationDao;

    private final MigraineEventInfoDAO<PatientActivity> migrainePatientActivityDao;

    private final MigraineEventInfoDAO<PatientAura> migrainePatientAuraDao;

    private final MigraineEventInfoDAO<Symptom> migraineSymptomDao;

    /**
     * Pain positions, pain intensity and menstrual status use dedicated DAOs because they are
     * keyed by a value rather than by a named customizable entity.
     */
    private final MigrainePainPositionDAO migrainePainPositionDao;

    private final MigrainePainIntensityDAO migrainePainIntensityDAO;

    private final MigraineMenstrualCycleStatusDAO migraineMenstrualCycleStatusDAO;

    private final MigraineEventInfoDAO<AttackType> migraineAttackTypeDAO;

    private final MigraineEventInfoDAO<PatientLocation> migrainePatientLocationDAO;

    /**
     * Maps each named customizable entity class, and each matching relation class, to the raw DAO
     * of that entity, so validateExists can choose a DAO from the runtime class of a collection
     * element. MedicationIntake maps to the Medication DAO.
     */
    private final Map<Class<?>, Dao<?, String>> daos;

    /**
     * Events whose syncState is in SyncState.NEED_SYNCING, ordered by serverId ascending.
     */
    private final PreparedQuery<MigraineEvent> findUnsynchronizedQuery;

    private final PreparedQuery<MigraineEvent> findAllQuery;

    private final PreparedQuery<MigraineEvent> countAllQuery;

    /**
     * The single-row lookups and the completeness counts are prepared once in the constructor and
     * reused on every call.
     */
    private final PreparedQuery<MigraineEvent> findLastMigraine;

    private final PreparedQuery<MigraineEvent> findLastOngoingMigraine;

    private final PreparedQuery<MigraineEvent> findFirstMigraine;

    private final PreparedQuery<MigraineEvent> findIncompleteMigraines;

    private final PreparedQuery<MigraineEvent> countIncompleteMigraines;

    private final PreparedQuery<MigraineEvent> countUnacceptedMigraines;

    private final PreparedQuery<MigraineEvent> countCompleteMigraines;

    /**
     * Completed events that start at or before startTime, latest start first, at most limit rows.
     * With MAX_DATE and Long.MAX_VALUE it returns all completed events.
     */
    private QueryBuilder<MigraineEvent, String> createCompletedMigrainesBuilder(Date startTime,
        long limit) throws SQLException {
        QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
        createCompletedMigrainesCondition(b, startTime);
        b.orderBy("startTime", false);
        b.limit(limit);
        return b;
    }

    /**
     * An event is completed when it has an endTime, unconfirmed is false and it is not DESTROYED.
     * A NULL syncState passes because the isNull test is ORed in. The three groups are ANDed, and
     * the Where is returned so a caller can pass it to setWhere on a count builder.
     */
    private static Where<MigraineEvent, String> createCompletedMigrainesCondition(
        QueryBuilder<MigraineEvent, String> b, Date startTime) throws SQLException {
        Where<MigraineEvent, String> where = b.where();
        where.and(
            where.isNotNull("endTime").and()
                .eq("unconfirmed", false),
            where.isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED),
            where.le("startTime", startTime));
        return where;
    }

    /**
     * Same as the completed condition without the endTime and unconfirmed tests, so ongoing and
     * unconfirmed events are listed as well.
     */
    private static Where<MigraineEvent, String> createListingMigrainesCondition(
        QueryBuilder<MigraineEvent, String> b, Date startTime) throws SQLException {
        Where<MigraineEvent, String> where = b.where();
        where.and(
            where.isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED),
            where.le("startTime", startTime));
        return where;
    }

    /**
     * Reconciles the stored medication rows of one relief scale with the given intakes. Stored
     * rows are narrowed to the scale. Any row whose medication is not among the new intakes is
     * deleted. Each new intake is then created or updated, reusing the id of a stored row for the
     * same medication so no duplicate is inserted.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createOrUpdateMedications(
        ReliefScale scale, Set<MedicationIntake> medicationIntakes, MigraineEvent migraineEvent)
        throws SQLException {
        // A null set is treated as empty, which deletes every stored medication at this scale.
        Set<MedicationIntake> newMedicationIntakes = (medicationIntakes == null)
            ? Collections.<MedicationIntake>emptySet()
            : medicationIntakes;
        // The raw double cast views the generic info list as MigraineMedication rows;
        // retainByScale then trims that list in place to the requested scale.
        List<MigraineMedication> existingMigraineMedications = (List<MigraineMedication>) (List) migraineMedicationDao
            .getMigraineEventInfoForEvent(migraineEvent);
        AbstractScaledMigraineEventInfo.retainByScale(existingMigraineMedications, scale);
        List<MedicationIntake> existingMedicationIntakes =
            new ArrayList<MedicationIntake>();

        // existingMedicationIntakes is filled in the same order as existingMigraineMedications, so
        // index i names the same stored row in both lists in the deletion loop below.
        for (MigraineMedication migraineMedication : existingMigraineMedications) {
            existingMedicationIntakes.add(migraineMedication.toMedicationIntake());
        }

        Set<Medication> newMedications = MedicationIntake.getMedications(newMedicationIntakes);
        // Example: stored A and B, new intakes A and C. B is deleted here, then A is updated in
        // place and C is created in the next loop.
        for (int i = 0; i < existingMedicationIntakes.size(); i++) {
            if (!newMedications.contains(existingMedicationIntakes.get(i).getBaseNPC())) {
                migraineMedicationDao.delete(
                    migraineEvent,
                    existingMigraineMedications.get(i).getEventInfo());
            }
        }

        for (MedicationIntake medicationIntake : newMedicationIntakes) {
            MigraineMedication migraineMedication =
                new MigraineMedication(
                    migraineEvent,
                    medicationIntake.getBaseNPC(),
                    scale,
                    medicationIntake.getDose(),
                    medicationIntake.getIntakeTime(),
                    medicationIntake.getSelectionTime(),
                    medicationIntake.getScaleModifiedTime());
            // Linear search for a stored row holding the same medication; the first match supplies
            // the id, so createOrUpdate rewrites that row instead of adding a second one.
            for (MigraineMedication existingMigraineMedication : existingMigraineMedications) {
                if (!existingMigraineMedication.getEventInfo().equals(medicationIntake.getBaseNPC())) {
                    continue;
                }
                migraineMedication.setId(existingMigraineMedication.getId());
                // While the event is UNMODIFIED the stored intake time is kept over the incoming
                // one; in any other sync state the incoming time is written.
                if (migraineEvent.getSyncState() == SyncState.UNMODIFIED) {
                    migraineMedication.setIntakeTime(existingMigraineMedication.getIntakeTime());
                }
                break;
            }

            migraineMedicationDao.createOrUpdate(migraineMedication);
        }
    }

    /**
     * Deletes link rows one at a time for each relation currently held by the object. Rows that
     * are stored but not loaded into the object stay in place, and null sets are skipped.
     */
    private void deleteNamedPatientCustomizables(MigraineEvent migraine) throws SQLException {
        if (migraine.getTriggers() != null) {
            for (PainTriggerRelation relation: migraine.getTriggers()) {
                migrainePainTriggerDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getHelpfulReliefActions() != null) {
            for (PainReliefActionRelation relation: migraine.getHelpfulReliefActions()) {
                migraineReliefActionDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getUnhelpfulReliefActions() != null) {
            for (PainReliefActionRelation relation: migraine.getUnhelpfulReliefActions()) {
                migraineReliefActionDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getUnsureReliefActions() != null) {
            for (PainReliefActionRelation relation: migraine.getUnsureReliefActions()) {
                migraineReliefActionDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getSomeWhatHelpfulReliefActions() != null) {
            for (PainReliefActionRelation relation : migraine.getSomeWhatHelpfulReliefActions()) {
                migraineReliefActionDao.delete(migraine, relation.getBaseNPC());
            }
        }

        // Medications on all four scales go through the same DAO and are deleted by event and
        // medication.
        if (migraine.getHelpfulMedications() != null) {
            for (MedicationIntake medicationIntake: migraine.getHelpfulMedications()) {
                migraineMedicationDao.delete(migraine, medicationIntake.getBaseNPC());
            }
        }
        if (migraine.getUnhelpfulMedications() != null) {
            for (MedicationIntake medicationIntake: migraine.getUnhelpfulMedications()) {
                migraineMedicationDao.delete(migraine, medicationIntake.getBaseNPC());
            }
        }
        if (migraine.getUnsureMedications() != null) {
            for (MedicationIntake medicationIntake: migraine.getUnsureMedications()) {
                migraineMedicationDao.delete(migraine, medicationIntake.getBaseNPC());
            }
        }
        if (migraine.getSomeWhatHelpfulMedications() != null) {
            for (MedicationIntake medicationIntake: migraine.getSomeWhatHelpfulMedications()) {
                migraineMedicationDao.delete(migraine, medicationIntake.getBaseNPC());
            }
        }

        if (migraine.getAffectedActivities() != null) {
            for (PatientActivityRelation relation: migraine.getAffectedActivities()) {
                migrainePatientActivityDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getAuras() != null) {
            for (PatientAuraRelation relation: migraine.getAuras()) {
                migrainePatientAuraDao.delete(migraine, relation.getBaseNPC());
            }
        }
        if (migraine.getSymptoms() != null) {
            for (SymptomRelation relation: migraine.getSymptoms()) {
                migraineSymptomDao.delete(migraine, relation.getBaseNPC());
            }
        }
        // Pain positions are deleted by the position value, not by a base entity.
        if (migraine.getPainPositionRelations() != null) {
            for (PainPositionRelation relation: migraine.getPainPositionRelations()) {
                migrainePainPositionDao.delete(migraine, relation.getPainPosition());
            }
        }
        if (migraine.getAttackTypes() != null) {
            for (AttackTypeRelation relation : migraine.getAttackTypes()) {
                migraineAttackTypeDAO.delete(migraine, relation.getBaseNPC());
            }
        }
    }

    /**
     * Removes every row of each listed link table that belongs to the event through
     * deleteAllRelatedToMigraine, whatever the object currently holds. Only these eight detail
     * DAOs are called.
     */
    private void deleteNamedPatientCustomizablesAlternate(MigraineEvent migraine) throws SQLException {
        migrainePainTriggerDao.deleteAllRelatedToMigraine(migraine);
        migraineReliefActionDao.deleteAllRelatedToMigraine(migraine);
        migraineMedicationDao.deleteAllRelatedToMigraine(migraine);
        migrainePatientActivityDao.deleteAllRelatedToMigraine(migraine);
        migrainePatientAuraDao.deleteAllRelatedToMigraine(migraine);
        migraineSymptomDao.deleteAllRelatedToMigraine(migraine);
        migrainePainPositionDao.deleteAllRelatedToMigraine(migraine);
        migraineAttackTypeDAO.deleteAllRelatedToMigraine(migraine);
    }

    /**
     * Walks the results through a closeable iterator and fully loads each event's details before
     * adding it. A null query walks the whole table, DESTROYED rows included.
     */
    private List<MigraineEvent> findAllWithQuery(PreparedQuery<MigraineEvent> query) {
        CloseableIterator<MigraineEvent> iterator = null;
        try {
            List<MigraineEvent> result = new ArrayList<>();
            iterator = (query != null) ? migraineEventDao.iterator(query) : migraineEventDao.iterator();
            while (iterator.hasNext()) {
                MigraineEvent migraine = iterator.next();
                loadNamedPatientCustomizables(migraine);
                result.add(migraine);
            }
            return result;
        } catch (SQLException e) {
            // The SQLException is wrapped unchecked. The finally block still closes the iterator,
            // and a failure while closing is swallowed so it cannot replace the outcome of the
            // loop.
            throw new RuntimeException(e);
        } finally {
            if (iterator != null) {
                try {
                    iterator.closeQuietly();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Completed events whose interval reaches into the open period between after and before: the
     * event must end after 'after' and start before 'before'. A null bound becomes
     * isNotNull("_id"), which any row with an id satisfies, so that side is unbounded. Example:
     * after 10 Jan and before 20 Jan keep an event from 5 Jan to 12 Jan but drop one from 1 Jan to
     * 9 Jan.
     */
    private QueryBuilder<MigraineEvent, String> getCompleteMigrainesInPeriodQueryBuilder(
        Date after,
        Date before)
        throws SQLException {
        QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
        Where<MigraineEvent, String> w = b.where();
        // The isNull branches let a row with no endTime or no startTime pass that side of the
        // period test; for this builder the endTime check further down still removes rows that
        // have no endTime.
        w.and(
            w.or(
                w.isNull("endTime"),
                (after == null)
                    ? w.isNotNull("_id")
                    : w.gt("endTime", after)),
            w.or(
                w.isNull("startTime"),
                (before == null)
                    ? w.isNotNull("_id")
                    : w.lt("startTime", before)),
            w.isNotNull("endTime").and()
                .eq("unconfirmed", false),
            w.isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED));
        b.setWhere(w);
        return b;
    }

    /**
     * Same period test as the completed variant without the completeness checks, so ongoing events
     * with a NULL endTime pass the end side of the period on their own.
     */
    private QueryBuilder<MigraineEvent, String> getMigrainesInPeriodQueryBuilder(Date after,
        Date before)
        throws SQLException {
        QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
        Where<MigraineEvent, String> w = b.where();
        w.and(
            w.or(
                w.isNull("endTime"),
                (after == null)
                    ? w.isNotNull("_id")
                    : w.gt("endTime", after)),
            w.or(
                w.isNull("startTime"),
                (before == null)
                    ? w.isNotNull("_id")
                    : w.lt("startTime", before)),
            w.isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED));
        return b;
    }

    /**
     * Fills every detail of one event by querying each detail DAO in turn. Each setter runs only
     * when at least one row comes back, so an empty result leaves the event's field as it was
     * instead of clearing it.
     */
    private void loadNamedPatientCustomizables(MigraineEvent migraine) throws SQLException {
        {
            // Results are collected into sets, so relations that are equal under the relation's
            // equals collapse into one.
            List<? extends AbstractMigraineEventInfo<PainTrigger>> list = migrainePainTriggerDao.getMigraineEventInfoForEvent(migraine);
            if (list != null && list.size() > 0) {
                migraine.setTriggers(StreamSupport.stream(list)
                        .map(x -> new PainTriggerRelation(x.getEventInfo(), x.getSelectionTime()))
                        .collect(Collectors.toSet()));
            }
        }

        {
            // Relief actions are read once per ReliefScale, four queries in all, and each result
            // fills the set for its own scale.
            List<AbstractMigraineEventInfo<PainReliefAction>> list = migraineReliefActionDao.getMigraineEventInfosForEvent(migraine, ReliefScale.HELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setHelpfulReliefActions(StreamSupport.stream(list)
                    .map(MigrainePainReliefAction::getPainReliefActionRelationFromMigraineEventInfo)
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<AbstractMigraineEventInfo<PainReliefAction>> list =
                migraineReliefActionDao.getMigraineEventInfosForEvent(
                    migraine, ReliefScale.UNHELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setUnhelpfulReliefActions(StreamSupport.stream(list)
                    .map(MigrainePainReliefAction::getPainReliefActionRelationFromMigraineEventInfo)
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<AbstractMigraineEventInfo<PainReliefAction>> list =
                migraineReliefActionDao.getMigraineEventInfosForEvent(migraine, ReliefScale.UNSURE);
            if (list != null && list.size() > 0) {
                migraine.setUnsureReliefActions(StreamSupport.stream(list)
                    .map(MigrainePainReliefAction::getPainReliefActionRelationFromMigraineEventInfo)
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<AbstractMigraineEventInfo<PainReliefAction>> list =
                migraineReliefActionDao.getMigraineEventInfosForEvent(migraine, ReliefScale.SOMEWHAT_HELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setSomeWhatHelpfulReliefActions(StreamSupport.stream(list)
                    .map(MigrainePainReliefAction::getPainReliefActionRelationFromMigraineEventInfo)
                    .collect(Collectors.toSet()));
            }
        }

        {
            // Medications follow the same per-scale pattern; each stored row is turned back into a
            // MedicationIntake before it is placed on the event.
            List<AbstractMigraineEventInfo<Medication>> list =
                migraineMedicationDao.getMigraineEventInfosForEvent(
                    migraine,
                    ReliefScale.HELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setHelpfulMedications(
                    new HashSet<MedicationIntake>(MigraineMedication.getMedicationIntakeFromCollection(list)));
            }
        }

        {
            List<AbstractMigraineEventInfo<Medication>> list =
                migraineMedicationDao.getMigraineEventInfosForEvent(
                    migraine,
                    ReliefScale.UNHELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setUnhelpfulMedications(
                    new HashSet<MedicationIntake>(MigraineMedication.getMedicationIntakeFromCollection(list)));
            }
        }

        {
            List<AbstractMigraineEventInfo<Medication>> list =
                migraineMedicationDao.getMigraineEventInfosForEvent(
                    migraine,
                    ReliefScale.UNSURE);
            if (list != null && list.size() > 0) {
                migraine.setUnsureMedications(
                    new HashSet<MedicationIntake>(MigraineMedication.getMedicationIntakeFromCollection(list)));
            }
        }
        {
            List<AbstractMigraineEventInfo<Medication>> list =
                migraineMedicationDao.getMigraineEventInfosForEvent(
                    migraine,
                    ReliefScale.SOMEWHAT_HELPFUL);
            if (list != null && list.size() > 0) {
                migraine.setSomeWhatHelpfulMedications(
                    new HashSet<MedicationIntake>(MigraineMedication.getMedicationIntakeFromCollection(list)));
            }
        }

        {
            List<? extends AbstractMigraineEventInfo<PatientActivity>> list =
                migrainePatientActivityDao.getMigraineEventInfoForEvent(
                    migraine);
            if (list != null && list.size() > 0) {
                migraine.setAffectedActivities(StreamSupport.stream(list)
                    .map(x -> new PatientActivityRelation(x.getEventInfo(), x.getSelectionTime()))
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<? extends AbstractMigraineEventInfo<Symptom>> list =
                migraineSymptomDao.getMigraineEventInfoForEvent(migraine);
            if (list != null && list.size() > 0) {
                // The cast to MigraineSymptom reads rank and rank time. It relies on the symptom
                // DAO returning MigraineSymptom rows, which is the class the constructor passes to
                // it.
                migraine.setSymptoms(StreamSupport.stream(list)
                    .map(x -> new SymptomRelation(x.getEventInfo(), x.getSelectionTime(), ((MigraineSymptom) x).getRank(), ((MigraineSymptom) x).getRankModifiedTime()))
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<? extends AbstractMigraineEventInfo<PatientAura>> list =
                migrainePatientAuraDao.getMigraineEventInfoForEvent(migraine);
            if (list != null && list.size() > 0) {
                migraine.setAuras(StreamSupport.stream(list)
                    .map(x -> new PatientAuraRelation(x.getEventInfo(), x.getSelectionTime()))
                    .collect(Collectors.toSet()));
            }
        }

        {
            List<MigrainePainPosition> list =
                migrainePainPositionDao.getMigrainePainPositionsForEvent(migraine);
            if (list != null && list.size() > 0) {
                migraine.setPainPositionRelations(StreamSupport.stream(list)
                    .map(x -> new PainPositionRelation(x.getPainPosition(), x.getSelectionTime()))
                    .collect(Collectors.toSet()));
            }
        }

        // Pain intensity goes through the same helper that the light listing path uses.
        loadPainIntensity(migraine);

        {
            MigraineMenstrualCycleStatus status =
                migraineMenstrualCycleStatusDAO.getMigraineMenstrualCycleStatusForEvent(migraine);
            if (status != null) {
                migraine.setMenstrualCycleStatusRelation(
                    new MenstrualCycleStatusRelation(
                        status.getMenstrualCycleStatus(),
                        status.getSelectionTime()));
            }
        }

        {
            // Location is single-valued: only the first returned row is used and any further rows
            // are ignored.
            List<? extends AbstractMigraineEventInfo<PatientLocation>> list =
                migrainePatientLocationDAO.getMigraineEventInfoForEvent(migraine);
            if (list != null && list.size() > 0) {
                migraine.setLocation(
                    new PatientLocationRelation(
                        list.get(0).getEventInfo(), list.get(0).getSelectionTime()));
            }
        }

        {
            List<? extends AbstractMigraineEventInfo<AttackType>> list = migraineAttackTypeDAO.getMigraineEventInfoForEvent(migraine);
            if (list != null && list.size() > 0) {
                migraine.setAttackTypes(StreamSupport.stream(list)
                    .map(x -> new AttackTypeRelation(x.getEventInfo(), x.getSelectionTime()))
                    .collect(Collectors.toSet()));
            }
        }
    }

    /**
     * Loads details into each event in place and returns the same list. With fullPopulated false
     * only pain intensity is loaded, which suits listings. With true the full load runs for each
     * event, which means seventeen detail lookups per event.
     */
    List<MigraineEvent> loadNamedPatientCustomizables(List<MigraineEvent> migraines,
        boolean fullPopulated)
        throws SQLException {
        for (MigraineEvent migraineEvent : migraines) {
            if (fullPopulated) {
                loadNamedPatientCustomizables(migraineEvent);
            } else {
                loadPainIntensity(migraineEvent);
            }
        }
        return migraines;
    }

    /**
     * Creates the raw entity DAOs used for existence checks, then the link-table DAOs, then the
     * fixed queries. The queries are built last because they need migraineEventDao, which is
     * created first.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public MigraineEventDatabaseDAO(ConnectionSource connectionSource) throws SQLException {
        migraineEventDao = DaoManager.createDao(connectionSource, MigraineEvent.class);

        Dao<services.migraine.PatientLocation, String> migrainePatientLocationDao =
            DaoManager.createDao(connectionSource, services.migraine.PatientLocation.class);
        Dao<PainTrigger, String> migrainePainTriggerDao =
            DaoManager.createDao(connectionSource, PainTrigger.class);
        Dao<PainReliefAction, String> migraineReliefActionDao =
            DaoManager.createDao(connectionSource, PainReliefAction.class);
        Dao<Medication, String> migraineMedicationDao =
            DaoManager.createDao(connectionSource, Medication.class);
        Dao<PatientActivity, String> migrainePatientActivityDao =
            DaoManager.createDao(connectionSource, PatientActivity.class);
        Dao<PatientAura, String> migrainePatientAuraDao =
            DaoManager.createDao(connectionSource, PatientAura.class);
        Dao<Symptom, String> migraineSymptomDao =
            DaoManager.createDao(connectionSource, Symptom.class);

        // Relation classes map to the same DAO as their entity, so a set of relations can be
        // validated directly by the client ids of the relations.
        Map<Class<?>, Dao<?, String>> daos = new HashMap<>();
        daos.put(services.migraine.PatientLocation.class, migrainePatientLocationDao);
        daos.put(PainTrigger.class, migrainePainTriggerDao);
        daos.put(PainReliefAction.class, migraineReliefActionDao);
        daos.put(MedicationIntake.class, migraineMedicationDao);
        daos.put(PatientActivity.class, migrainePatientActivityDao);
        daos.put(PatientAura.class, migrainePatientAuraDao);
        daos.put(Symptom.class, migraineSymptomDao);
        daos.put(PatientLocationRelation.class, migrainePatientLocationDao);
        daos.put(PainTriggerRelation.class, migrainePainTriggerDao);
        daos.put(PainReliefActionRelation.class, migraineReliefActionDao);
        daos.put(PatientActivityRelation.class, migrainePatientActivityDao);
        daos.put(PatientAuraRelation.class, migrainePatientAuraDao);
        daos.put(SymptomRelation.class, migraineSymptomDao);
        this.daos = Collections.unmodifiableMap(daos);

        this.migrainePainTriggerDao =
            new MigraineEventInfoDAO<PainTrigger>(
                connectionSource, (Class) MigrainePainTrigger.class, PainTrigger.class);
        this.migraineReliefActionDao =
            new ScaledMigraineEventInfoDAO<PainReliefAction>(
                connectionSource,
                MigrainePainReliefAction.class,
                PainReliefAction.class);
        this.migraineMedicationDao =
            new ScaledMigraineEventInfoDAO<Medication>(
                connectionSource, MigraineMedication.class, Medication.class);
        this.migrainePatientActivityDao =
            new MigraineEventInfoDAO<PatientActivity>(
                connectionSource,
                MigrainePatientActivity.class,
                PatientActivity.class);
        this.migrainePatientAuraDao =
            new MigraineEventInfoDAO<PatientAura>(
                connectionSource, MigrainePatientAura.class, PatientAura.class);
        this.migraineSymptomDao =
            new MigraineEventInfoDAO<Symptom>(
                connectionSource, MigraineSymptom.class, Symptom.class);
        this.migrainePainPositionDao =
            new MigrainePainPositionDAO(connectionSource);
        this.migrainePainIntensityDAO =
            new MigrainePainIntensityDAO(connectionSource);
        this.migraineMenstrualCycleStatusDAO =
            new MigraineMenstrualCycleStatusDAO(connectionSource);
        this.migraineAttackTypeDAO =
            new MigraineEventInfoDAO<AttackType>(
                connectionSource, MigraineAttackType.class, AttackType.class);
        this.migrainePatientLocationDAO =
            new MigraineEventInfoDAO<services.migraine.PatientLocation>(
                connectionSource, MigrainePatientLocation.class, services.migraine.PatientLocation.class);

        {
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            // NEED_SYNCING is turned into an array for the IN clause; ordering by serverId
            // ascending sets the order that findUnsynchronized starts from.
            b.where().in("syncState", SyncState.NEED_SYNCING.toArray());
            b.orderBy("serverId", true);
            findUnsynchronizedQuery = b.prepare();
        }

        {
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            b.where().isNull("syncState").or().ne("syncState", SyncState.DESTROYED);
            findAllQuery = b.prepare();

            // Switching on count-of after the first prepare yields a second query with the same
            // WHERE clause; findAllQuery was already prepared and still selects rows.
            b.setCountOf(true);
            countAllQuery = b.prepare();
        }

        {
            QueryBuilder<MigraineEvent, String> b;

            b = migraineEventDao.queryBuilder();
            // Latest start wins, and creationTime breaks ties between events that share a
            // startTime.
            b.orderBy("startTime", false)
                .orderBy("creationTime", false)
                .limit(1L)
                .where()
                .isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED);
            findLastMigraine = b.prepare();

            // The same builder is reused, so its ordering is appended and its condition replaced
            b.orderBy("startTime", false)
                .orderBy("creationTime", false)
                .limit(1L)
                .where()
                .isNull("endTime")
                .and()
                .raw("(syncState IS NULL OR syncState <> 'DESTROYED')");
            // Ongoing means endTime IS NULL. The raw clause writes the DESTROYED test as SQL text,
            // comparing syncState with the literal 'DESTROYED'.
            findLastOngoingMigraine = b.prepare();

            // Earliest start first, limit 1. There is no creationTime tie-break here, so among
            // events sharing the earliest startTime the database picks one.
            b = migraineEventDao.queryBuilder();
            b.orderBy("startTime", true)
                .limit(1L)
                .where()
                .isNull("syncState")
                .or()
                .ne("syncState", SyncState.DESTROYED);
            findFirstMigraine = b.prepare();

            {
                // Incomplete means no endTime yet or still unconfirmed. UNACCEPTED rows are left
                // out here and counted separately by countUnacceptedMigraines. A NULL syncState
                // passes.
                QueryBuilder<MigraineEvent, String> qb = migraineEventDao.queryBuilder();
                Where<MigraineEvent, String> where = qb.where();
                where.and(
                    where.isNull("endTime")
                        .or()
                        .eq("unconfirmed", true),
                    where.isNull("syncState")
                        .or()
                        .notIn(
                            "syncState",
                            SyncState.DESTROYED,
                            SyncState.UNACCEPTED));
                b = qb.orderBy("startTime", false);
                findIncompleteMigraines = b.prepare();

                // The count uses the same Where object on a fresh builder, so the incomplete list
                // and its count share one condition.
                QueryBuilder<MigraineEvent, String> countQb = migraineEventDao.queryBuilder();
                countQb.setWhere(where);
                countQb.setCountOf(true);
                countIncompleteMigraines = countQb.prepare();
            }

            {
                // eq never matches NULL, so only rows explicitly marked UNACCEPTED are counted.
                QueryBuilder<MigraineEvent, String> qb = migraineEventDao.queryBuilder();
                Where<MigraineEvent, String> where = qb.where();
                where.eq("syncState", SyncState.UNACCEPTED);
                qb.setWhere(where);
                qb.setCountOf(true);
                countUnacceptedMigraines = qb.prepare();
            }

            {
                QueryBuilder<MigraineEvent, String> qb = migraineEventDao.queryBuilder();
                // MAX_DATE lets the startTime bound admit every row, leaving only the completeness
                // and DESTROYED tests.
                qb.setWhere(createCompletedMigrainesCondition(qb, MAX_DATE));
                qb.setCountOf(true);
                countCompleteMigraines = qb.prepare();
            }
        }
    }

    /**
     * Reconciles each link table with the current state of the event object. Set-valued details
     * all follow one pattern: read the stored values, drop those still on the event, delete what
     * remains, then create or update one row per current relation. Deletion runs first so removed
     * values are gone before the writes. For triggers, activities, auras, symptoms, pain positions
     * and attack types, a null set on the event deletes all stored rows of that kind.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createOrUpdateRelations(MigraineEvent migraine) throws SQLException {
        {
            List<PainTrigger> existingTriggers = migrainePainTriggerDao
                .getEventInfosForEvent(migraine);
            if (existingTriggers != null) {
                if (migraine.getTriggers() != null) {
                    // NpcExtractor reduces the relations to their base values, so removeAll
                    // compares stored PainTrigger values with the event's trigger values. Example:
                    // stored {A, B} and event {B, C}; A is deleted, then B and C are written.
                    existingTriggers.removeAll(NpcExtractor.extractNPCsFromRelationals(migraine.getTriggers()));
                }
                for (PainTrigger existingTrigger: existingTriggers) {
                    migrainePainTriggerDao.delete(migraine, existingTrigger);
                }
            }
            if (migraine.getTriggers() != null) {
                for (PainTriggerRelation relation: migraine.getTriggers()) {
                    migrainePainTriggerDao.createOrUpdate(new MigrainePainTrigger(migraine, relation.getBaseNPC(), relation.getSelectionTime()));
                }
            }
        }

        // Relief actions and medications are reconciled per scale, and each call sees only the
        // rows of its own scale.
        createOrUpdateReliefActions(
            ReliefScale.HELPFUL, NpcExtractor.extractNPCsFromRelationals(migraine.getHelpfulReliefActions()),
            migraine);
        createOrUpdateReliefActions(
            ReliefScale.UNHELPFUL, NpcExtractor.extractNPCsFromRelationals(migraine.getUnhelpfulReliefActions()),
            migraine);
        createOrUpdateReliefActions(
            ReliefScale.UNSURE, NpcExtractor.extractNPCsFromRelationals(migraine.getUnsureReliefActions()),
            migraine);
        createOrUpdateReliefActions(
            ReliefScale.SOMEWHAT_HELPFUL, NpcExtractor.extractNPCsFromRelationals(migraine.getSomeWhatHelpfulReliefActions()),
            migraine);

        createOrUpdateMedications(
            ReliefScale.HELPFUL, migraine.getHelpfulMedications(),
            migraine);
        createOrUpdateMedications(
            ReliefScale.UNHELPFUL, migraine.getUnhelpfulMedications(),
            migraine);
        createOrUpdateMedications(
            ReliefScale.UNSURE, migraine.getUnsureMedications(),
            migraine);
        createOrUpdateMedications(
            ReliefScale.SOMEWHAT_HELPFUL, migraine.getSomeWhatHelpfulMedications(),
            migraine);

        {
            List<PatientActivity> existingActivities =
                migrainePatientActivityDao.getEventInfosForEvent(migraine);
            if (existingActivities != null) {
                if (migraine.getAffectedActivities() != null) {
                    existingActivities.removeAll(NpcExtractor.extractNPCsFromRelationals(migraine.getAffectedActivities()));
                }
                for (PatientActivity existingActivity: existingActivities) {
                    migrainePatientActivityDao.delete(migraine, existingActivity);
                }
            }
            if (migraine.getAffectedActivities() != null) {
                for (PatientActivityRelation relation: migraine.getAffectedActivities()) {
                    migrainePatientActivityDao.createOrUpdate(new MigrainePatientActivity(migraine, relation.getBaseNPC(), relation.getSelectionTime()));
                }
            }
        }
        {
            List<PatientAura> existingAuras = migrainePatientAuraDao.getEventInfosForEvent(migraine);
            if (existingAuras != null) {
                if (migraine.getAuras() != null) {
                    existingAuras.removeAll(NpcExtractor.extractNPCsFromRelationals(migraine.getAuras()));
                }
                for (PatientAura existingAura: existingAuras) {
                    migrainePatientAuraDao.delete(migraine, existingAura);
                }
            }
            if (migraine.getAuras() != null) {
                for (PatientAuraRelation patientAuraRelation: migraine.getAuras()) {
                    migrainePatientAuraDao.createOrUpdate(new MigrainePatientAura(migraine, patientAuraRelation.getBaseNPC(), patientAuraRelation.getSelectionTime()));
                }
            }
        }
        {
            List<Symptom> existingSymptoms = migraineSymptomDao.getEventInfosForEvent(migraine);
            if (existingSymptoms != null) {
                if (migraine.getSymptoms() != null) {
                    existingSymptoms.removeAll(NpcExtractor.extractNPCsFromRelationals(migraine.getSymptoms()));
                }
                for (Symptom existingSymptom: existingSymptoms) {
                    migraineSymptomDao.delete(migraine, existingSymptom);
                }
            }
            if (migraine.getSymptoms() != null) {
                for (SymptomRelation symptomRelation: migraine.getSymptoms()) {
                    migraineSymptomDao.createOrUpdate(new MigraineSymptom(migraine,
                        symptomRelation.getBaseNPC(),
                        symptomRelation.getSelectionTime(),
                        symptomRelation.getRank(),
                        symptomRelation.getRankModifiedTime()));
                }
            }
        }
        {
            // Stored pain positions are compared with the value set from
            // getPainPositionRelationValueSet, while the writes use the relations so that
            // selection times are stored.
            Set<PainPosition> existingPainPositions = migrainePainPositionDao.getPainPositionsForEvent(migraine);
            if (existingPainPositions != null) {
                if (migraine.getPainPositionRelationValueSet() != null) {
                    existingPainPositions.removeAll(migraine.getPainPositionRelationValueSet());
                }
                for (PainPosition existingPainPosition: existingPainPositions) {
                    migrainePainPositionDao.delete(migraine, existingPainPosition);
                }
            }
            if (migraine.getPainPositionRelations() != null) {
                for (PainPositionRelation relation: migraine.getPainPositionRelations()) {
                    migrainePainPositionDao.createOrUpdate(
                        new MigrainePainPosition(migraine,
                            relation.getPainPosition(),
                            relation.getSelectionTime()));
                }
            }
        }
        {
            // Pain intensity is single-valued. The stored row is deleted when the event has no
            // relation; otherwise it is updated in place, keeping its id, or created when none
            // exists. A relation whose value is null leaves the stored row neither deleted nor
            // rewritten, because the delete test checks the relation and the write test checks its
            // value.
            MigrainePainIntensity existingPainIntensity =
                migrainePainIntensityDAO.getMigrainePainIntensityForEvent(migraine);
            if (existingPainIntensity != null && migraine.getPainIntensityRelation() == null) {
                migrainePainIntensityDAO.delete(existingPainIntensity);
            }
            if (migraine.getPainIntensityRelationValue() != null) {
                if (existingPainIntensity != null) {
                    existingPainIntensity.setMigraineEvent(migraine);
                    existingPainIntensity.setPainIntensity(migraine.getPainIntensityRelationValue());
                    existingPainIntensity.setSelectionTime(migraine.getPainIntensityRelation().getSelectionTime());
                } else {
                    existingPainIntensity = new MigrainePainIntensity(
                        migraine,
                        migraine.getPainIntensityRelation().getPainIntensity(),
                        migraine.getPainIntensityRelation().getSelectionTime());
                }
                migrainePainIntensityDAO.createOrUpdate(existingPainIntensity);
            }
        }
        {
            // Same single-value pattern, but the delete and the write both test the relation
            // value, so a null value deletes the stored row.
            MigraineMenstrualCycleStatus existingStatus =
                migraineMenstrualCycleStatusDAO.getMigraineMenstrualCycleStatusForEvent(migraine);
            if (existingStatus != null && migraine.getMenstrualCycleStatusRelationValue() == null) {
                migraineMenstrualCycleStatusDAO.delete(existingStatus);
            }
            if (migraine.getMenstrualCycleStatusRelationValue() != null) {
                if (existingStatus != null) {
                    existingStatus.setMigraineEvent(migraine);
                    existingStatus.setMenstrualCycleStatus(
                        migraine.getMenstrualCycleStatusRelation().getMenstrualCycleStatus());
                    existingStatus.setSelectionTime(
                        migraine.getMenstrualCycleStatusRelation().getSelectionTime());
                } else {
                    existingStatus = new MigraineMenstrualCycleStatus(
                        migraine,
                        migraine.getMenstrualCycleStatusRelation().getMenstrualCycleStatus(),
                        migraine.getMenstrualCycleStatusRelation().getSelectionTime());
                }
                migraineMenstrualCycleStatusDAO.createOrUpdate(existingStatus);
            }
        }
        {
            List<AttackType> existingTypes =
                migraineAttackTypeDAO.getEventInfosForEvent(migraine);
            if (existingTypes != null) {
                if (migraine.getAttackTypes() != null) {
                    existingTypes.removeAll(NpcExtractor.extractNPCsFromRelationals(migraine.getAttackTypes()));
                }
                for (AttackType existingType : existingTypes) {
                    migraineAttackTypeDAO.delete(migraine, existingType);
                }
            }
            if (migraine.getAttackTypes() != null) {
                for (AttackTypeRelation attackTypeRelation : migraine.getAttackTypes()) {
                    migraineAttackTypeDAO.createOrUpdate(new MigraineAttackType(migraine,
                        attackTypeRelation.getBaseNPC(),
                        attackTypeRelation.getSelectionTime()));
                }
            }
        }
        {
            // Stored location rows are deleted only when the event has no location or its location
            // differs from the first stored row; an unchanged location keeps its row.
            List<MigrainePatientLocation> existingLocations = (List<MigrainePatientLocation>) (List)
                migrainePatientLocationDAO.getMigraineEventInfoForEvent(migraine);
            if (existingLocations != null && existingLocations.size() > 0 && (migraine.getLocation() == null || !existingLocations.get(0).getEventInfo().equals(migraine.getLocation().getBaseNPC()))) {
                for (MigrainePatientLocation existingLocation : existingLocations) {
                    migrainePatientLocationDAO.delete(migraine, existingLocation.getEventInfo());
                }
            }
            if (migraine.getLocation() != null) {
                MigrainePatientLocation location = new MigrainePatientLocation(migraine, migraine.getLocation().getBaseNPC(), migraine.getLocation().getSelectionTime());
                // The new row takes the id of the first stored row, so an unchanged location is
                // updated in place instead of duplicated; after a deletion the replacement is
                // written through createOrUpdate with that same id.
                if (!CollectionUtils.isEmpty(existingLocations)) {
                    location.setId(existingLocations.get(0).getId());
                }
                migrainePatientLocationDAO.createOrUpdate(location);
            }
        }
    }

    /**
     * Deletes stored actions of this scale that are not in reliefActions, then creates or updates
     * one row per relation from the event's own pain-relief map entry for the scale. The
     * reliefActions argument decides only the deletions, and both steps touch only the given
     * scale.
     */
    private void createOrUpdateReliefActions(
        ReliefScale scale,
        Set<PainReliefAction> reliefActions,
        MigraineEvent migraineEvent)
        throws SQLException {
        {
            List<PainReliefAction> existingReliefActions =
                migraineReliefActionDao.getEventInfosForEvent(migraineEvent, scale);
            if (existingReliefActions != null) {
                // With a null reliefActions nothing is removed from the stored list, so every
                // stored action of this scale is deleted.
                if (reliefActions != null) {
                    existingReliefActions.removeAll(reliefActions);
                }
                for (PainReliefAction existingReliefAction: existingReliefActions) {
                    migraineReliefActionDao.delete(migraineEvent, existingReliefAction);
                }
            }
        }
        // A missing map or a missing entry for this scale skips the writes, leaving the scale
        // empty after the deletions above.
        if (migraineEvent.getPainReliefActions() != null && migraineEvent.getPainReliefActions().get(scale) != null) {
            for (PainReliefActionRelation relation: migraineEvent.getPainReliefActions().get(scale)) {
                migraineReliefActionDao.createOrUpdate(new MigrainePainReliefAction(migraineEvent, relation.getBaseNPC(), scale, relation.getSelectionTime(), relation.getScaleModifiedTime()));
            }
        }
    }

    /**
     * Requires a non-empty client id. Relations are validated before anything is written, so a
     * missing referenced entity stops the call before the event is inserted; the event row is
     * inserted before its link rows.
     */
    @Override
    public MigraineEvent create(MigraineEvent migraine) {
        if (StringUtils.isNullOrEmpty(migraine.getClientId())) {
            throw new IllegalArgumentException("MigraineEvent ID must not be zero.");
        }
        try {
            validateRelations(migraine);
            migraineEventDao.create(migraine);
            createOrUpdateRelations(migraine);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return migraine;
    }

    /**
     * Creates the composite (startTime, endTime) index that the overlap self-joins use. IF NOT
     * EXISTS makes repeat calls do nothing, and a failure is only printed, so the following query
     * still runs.
     */
    private void createStartEndTimeIndexing() {
        try {
            migraineEventDao.executeRaw("CREATE INDEX IF NOT EXISTS ind_migraineevent_start_time_end_time ON migraineevent (startTime, endTime)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the event exists through find, which also loads its details, then deletes the link
     * rows that match the loaded relations before deleting the event row. A SQLException surfaces
     * as a RuntimeException carrying only TRANS_ERROR_MESSAGE.
     */
    @Override
    public void destroy(MigraineEvent migraine) {
        requirePersistedEntity(migraine);
        try {
            deleteNamedPatientCustomizables(migraine);
            migraineEventDao.delete(migraine);
        } catch (SQLException e) {
            throw new RuntimeException(TRANS_ERROR_MESSAGE);
        }
    }

    /**
     * Skips the existence check and removes link rows in bulk by event before the event row.
     */
    @Override
    public void destroyAlternate(MigraineEvent migraine) {
        try {
            deleteNamedPatientCustomizablesAlternate(migraine);
            migraineEventDao.delete(migraine);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null id answers false without touching the database.
     */
    @Override
    public boolean exists(String id) {
        if (id == null) {
            return false;
        }
        try {
            return migraineEventDao.idExists(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null for a null or unknown id, otherwise the event with all its details loaded.
     */
    @Override
    public MigraineEvent find(String id) {
        if (id == null) {
            return null;
        }
        try {
            MigraineEvent migraine = migraineEventDao.queryForId(id);
            if (migraine != null) {
                loadNamedPatientCustomizables(migraine);
            }
            return migraine;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses endTime as the compared column.
     */
    @Override
    public List<MigraineEvent> findAllEarlierThen(Date date) {
        return findAllEarlierThen(date, "endTime");
    }

    /**
     * Returns only UNMODIFIED events whose columnLabel value is set and strictly earlier than
     * date, without loading details. columnLabel is passed unchanged to the builder as a column
     * name.
     */
    @Override
    public List<MigraineEvent> findAllEarlierThen(Date date, String columnLabel) {
        try {
            QueryBuilder<MigraineEvent, String> queryBuilder = migraineEventDao.queryBuilder();
            queryBuilder.where()
                .eq("syncState", SyncState.UNMODIFIED)
                .and()
                .isNotNull(columnLabel)
                .and()
                .lt(columnLabel, date);
            return queryBuilder.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long countAllEarlierThen(Date date) {
        return countAllEarlierThen(date, "endTime");
    }

    /**
     * Same condition as findAllEarlierThen, counted in the database instead of loaded.
     */
    @Override
    public long countAllEarlierThen(Date date, String columnLabel) {
        try {
            QueryBuilder<MigraineEvent, String> queryBuilder = migraineEventDao.queryBuilder();
            queryBuilder.where()
                .eq("syncState", SyncState.UNMODIFIED)
                .and()
                .isNotNull(columnLabel)
                .and()
                .lt(columnLabel, date);
            return queryBuilder.countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first event with this serverId, fully loaded, or null. Sync state is not
     * filtered, so a DESTROYED event can be returned.
     */
    @Override
    public MigraineEvent findByServerId(long serverId) {
        MigraineEvent event = null;
        try {
            QueryBuilder<MigraineEvent, String> queryBuilder = migraineEventDao.queryBuilder();
            queryBuilder.where()
                .eq("serverId", serverId);
            event = queryBuilder.queryForFirst();
            if (event != null) {
                loadNamedPatientCustomizables(event);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return event;
    }

    /**
     * Requires the event to exist, then follows the order of create: validate, write the event
     * row, reconcile the link tables.
     */
    @Override
    public MigraineEvent update(MigraineEvent migraine) {
        requirePersistedEntity(migraine);

        try {
            validateRelations(migraine);
            migraineEventDao.update(migraine);
            createOrUpdateRelations(migraine);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return migraine;
    }

    /**
     * Counts events that are not DESTROYED, NULL syncState included.
     */
    @Override
    public long countAll() {
        try {
            return migraineEventDao.countOf(countAllQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int countCompleteMigraines() {
        try {
            // The long count is narrowed to int.
            return (int) migraineEventDao.countOf(countCompleteMigraines);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds and prepares a new count query on each call because the period bounds change between
     * calls.
     */
    @Override
    public int countCompleteMigrainesInPeriod(Date after, Date before) {
        try {
            QueryBuilder<MigraineEvent, String> b = getCompleteMigrainesInPeriodQueryBuilder(
                after,
                before);
            b.setCountOf(true);
            PreparedQuery<MigraineEvent> preparedQuery = b.prepare();
            return (int) migraineEventDao.countOf(preparedQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts completed events in the period that the attack type filter accepts. The filter writes
     * its conditions on the attack-type link-table builder, which is left-joined onto events.
     * Counting DISTINCT migraineevent._id counts an event once even when several of its
     * attack-type rows match; for example, one event with two matching types gives two joined rows
     * but a count of 1.
     */
    @Override
    public int countCompleteMigrainesInPeriodForAttackTypeFilter(Date after, Date before, AttackTypeFilter filter) {
        try {
            QueryBuilder<AbstractMigraineEventInfo<AttackType>, ?> builder = migraineAttackTypeDAO.getMigraineEventInfoQueryBuilder();
            filter.applyFilter(builder.where());
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> w = b.where();
            // Same period and completeness condition as getCompleteMigrainesInPeriodQueryBuilder,
            // written inline.
            w.and(
                w.or(
                    w.isNull("endTime"),
                    (after == null)
                        ? w.isNotNull("_id")
                        : w.gt("endTime", after)),
                w.or(
                    w.isNull("startTime"),
                    (before == null)
                        ? w.isNotNull("_id")
                        : w.lt("startTime", before)),
                w.isNotNull("endTime").and()
                    .eq("unconfirmed", false),
                w.isNull("syncState").or()
                    .ne("syncState", SyncState.DESTROYED));
            b.leftJoin(builder).selectRaw(String.format(Locale.US, "COUNT(DISTINCT %s.%s)", "migraineevent", "_id"));
            String statement = b.prepareStatementString();
            for (String[] row : b.queryRaw().getResults()) {
                statement = row[0];
            }
            // The raw query returns one row whose first column holds the count as text, which is
            // parsed to int.
            return Integer.parseInt(b.queryRaw().getFirstResult()[0]);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int countIncompleteMigraines() {
        try {
            return (int) migraineEventDao.countOf(countIncompleteMigraines);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same join and distinct count as the completed variant, but built on the plain period
     * builder, so ongoing and unconfirmed events are counted too.
     */
    @Override
    public int countMigrainesInPeriodForAttackTypeFilter(Date after, Date before, AttackTypeFilter filter) {
        try {
            QueryBuilder<AbstractMigraineEventInfo<AttackType>, ?> builder = migraineAttackTypeDAO.getMigraineEventInfoQueryBuilder();
            filter.applyFilter(builder.where());
            QueryBuilder<MigraineEvent, String> b = getMigrainesInPeriodQueryBuilder(
                after,
                before);
            b.leftJoin(builder).selectRaw(String.format(Locale.US, "COUNT(DISTINCT %s.%s)", "migraineevent", "_id"));
            return Integer.parseInt(b.queryRaw().getFirstResult()[0]);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts non-DESTROYED events that overlap at least one other non-DESTROYED event. Overlap
     * uses strict bounds: t1 starts before t2 ends and ends after t2 starts. Example: A
     * 10:00–12:00 and B 11:00–13:00 overlap, so both count; C 12:00–14:00 only touches A and does
     * not overlap it. A NULL start or end makes the SQL comparison unknown, so ongoing events
     * never match.
     */
    @Override
    public long countOverlappingMigraines() {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                    "FROM migraineevent t1 " +
                    "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                    "AND EXISTS ( " +
                    "SELECT * " +
                    " FROM migraineevent t2 " +
                    "WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                    "AND t1.startTime < t2.endTime " +
                    "AND t1.endTime > t2.startTime " +
                    "AND t1._id != t2._id " +
                    ") " +
                    "ORDER BY startTime DESC, creationTime DESC";
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(
                    query,
                    new RawRowMapper<String>() {
                        @Override
                        public String mapRow(String[] columnNames, String[] resultColumns)
                                throws SQLException {
                            return resultColumns[0];
                        }
                    });
            // The matching ids are fetched and counted in Java; the ORDER BY does not affect the
            // count.
            return rawResult.getResults().size();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int countUnacceptedMigraines() {
        try {
            return (int) migraineEventDao.countOf(countUnacceptedMigraines);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empties the listed link tables first and the event table last.
     */
    @Override
    public void destroyAll() {
        try {
            ConnectionSource connectionSource = migraineEventDao.getConnectionSource();
            TableUtils.clearTable(connectionSource, MigraineMedication.class);
            TableUtils.clearTable(connectionSource, MigrainePainPosition.class);
            TableUtils.clearTable(connectionSource, MigrainePainReliefAction.class);
            TableUtils.clearTable(connectionSource, MigrainePainTrigger.class);
            TableUtils.clearTable(connectionSource, MigrainePatientActivity.class);
            TableUtils.clearTable(connectionSource, MigrainePatientAura.class);
            TableUtils.clearTable(connectionSource, MigraineSymptom.class);
            TableUtils.clearTable(connectionSource, MigraineEvent.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns every row, DESTROYED ones included, fully loaded.
     */
    @Override
    public List<MigraineEvent> findAll() {
        return findAllWithQuery(null);
    }

    /**
     * One page of non-DESTROYED events, latest start first with creationTime as tie-break; offset
     * skips rows before limit applies. Example: limit 20 and offset 40 return rows 41 to 60. Only
     * pain intensity is loaded.
     */
    @Override
    public List<MigraineEvent> findAllMigrainesInThePast(long limit, long offset) {
        try {
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            b.where()
                .isNull("syncState").or()
                .ne("syncState", SyncState.DESTROYED);
            List<MigraineEvent> list = b.orderBy("startTime", false)
                .orderBy("creationTime", false)
                .offset(offset)
                .limit(limit)
                .query();

            return loadNamedPatientCustomizables(list, false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<MigraineEvent> findAllNotDestroyed() {
        return findAllWithQuery(findAllQuery);
    }

    /**
     * Matches the sync state exactly and fully loads each result.
     */
    @Override
    public List<MigraineEvent> findBySyncState(SyncState syncState) {
        List<MigraineEvent> result;
        try {
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            b.where()
                .eq("syncState", syncState);
            result = b.query();
            loadNamedPatientCustomizables(result, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * All completed events, latest start first, fully loaded.
     */
    @Override
    public List<MigraineEvent> findCompleteMigraines() {
        return findCompletedMigraines(MAX_DATE, Long.MAX_VALUE, true);
    }

    @Override
    public List<MigraineEvent> findCompleteMigrainesInPeriod(Date after, Date before) {
        try {
            QueryBuilder<MigraineEvent, String> b = getCompleteMigrainesInPeriodQueryBuilder(
                after,
                before);
            b.orderBy("startTime", false);
            // Results are ordered by latest start and fully loaded.
            return loadNamedPatientCustomizables(b.query(), true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Completed events in the period that have an attack type the filter accepts; distinct() keeps
     * an event with several matching type rows from appearing twice.
     */
    @Override
    public List<MigraineEvent> findCompleteMigrainesInPeriodForAttackTypeFilter(Date after, Date before, AttackTypeFilter filter) {
        try {
            QueryBuilder<AbstractMigraineEventInfo<AttackType>, ?> builder = migraineAttackTypeDAO.getMigraineEventInfoQueryBuilder();
            filter.applyFilter(builder.where());
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> w = b.where();
            w.and(
                w.or(
                    w.isNull("endTime"),
                    (after == null)
                        ? w.isNotNull("_id")
                        : w.gt("endTime", after)),
                w.or(
                    w.isNull("startTime"),
                    (before == null)
                        ? w.isNotNull("_id")
                        : w.lt("startTime", before)),
                w.isNotNull("endTime").and()
                    .eq("unconfirmed", false),
                w.isNull("syncState").or()
                    .ne("syncState", SyncState.DESTROYED));
            b.orderBy("startTime", false);

            b.leftJoin(builder).distinct();
            List<MigraineEvent> list = b.query();
            return loadNamedPatientCustomizables(list, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * afterStartTime is an inclusive upper bound on startTime: events starting at or before it are
     * returned, latest first, up to limit.
     */
    @Override
    public List<MigraineEvent> findCompletedMigraines(Date afterStartTime, long limit,
        boolean fullPopulated) {
        try {
            QueryBuilder<MigraineEvent, String> b =
                createCompletedMigrainesBuilder(afterStartTime, limit);
            return loadNamedPatientCustomizables(b.query(), fullPopulated);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Completed events that no earlier-created, or equally old, event overlaps. Example: A is
     * created before B and they overlap. For B the subquery finds A, because B.creationTime >=
     * A.creationTime, so B is dropped. For A, partner B fails that test, so A is kept.
     */
    @Override
    public List<MigraineEvent> findCompletedNonOverlappingMigraines(Date afterStartTime, long limit,
        boolean fullPopulated) {
        try {
            createStartEndTimeIndexing();
            // startTime is compared with the millisecond value of afterStartTime, and limit is
            // appended to the SQL text.
            String query = "SELECT _id " +
                "FROM migraineevent t1 " +
                "WHERE t1.endTime IS NOT NULL " +
                "    AND t1.unconfirmed = 0 " +
                "    AND (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                "   AND t1.startTime <= '" + afterStartTime.getTime() + "' " +
                "    AND NOT EXISTS ( " +
                "        SELECT 1 " +
                "        FROM migraineevent t2 " +
                "        WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                "           AND t1.startTime < t2.endTime " +
                "            AND t1.endTime > t2.startTime " +
                "            AND t1.creationTime >= t2.creationTime " +
                "            AND t1._id <> t2._id " +
                "    ) " +
                "ORDER BY startTime DESC, creationTime DESC LIMIT " + limit;
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(
                query,
                (columnNames, resultColumns) -> resultColumns[0]);
            List<String> list = rawResult.getResults();
            // The ids are turned back into full events with an IN query; that query has no ORDER
            // BY, so the raw query's order is not guaranteed to carry over.
            List<MigraineEvent> events = migraineEventDao.queryBuilder().where().in("_id", list).query();
            return loadNamedPatientCustomizables(events, fullPopulated);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The single row is fully loaded; null when no non-DESTROYED event exists.
     */
    @Override
    public MigraineEvent findFirstMigraine() {
        try {
            List<MigraineEvent> list = migraineEventDao.query(findFirstMigraine);
            if (!list.isEmpty()) {
                MigraineEvent first = list.get(0);
                loadNamedPatientCustomizables(first);
                return first;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fully loads every incomplete event, latest start first.
     */
    @Override
    public List<MigraineEvent> findIncompleteMigraines() {
        try {
            return
                loadNamedPatientCustomizables(migraineEventDao.query(findIncompleteMigraines), true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the event with the latest startTime, fully loaded, or null.
     */
    @Override
    public MigraineEvent findLastMigraine() {
        try {
            List<MigraineEvent> list = migraineEventDao.query(findLastMigraine);
            if (!list.isEmpty()) {
                MigraineEvent last = list.get(0);
                loadNamedPatientCustomizables(last);
                return last;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the latest-started event with no endTime, fully loaded, or null.
     */
    @Override
    public MigraineEvent findLastOngoingMigraine() {
        try {
            List<MigraineEvent> list = migraineEventDao.query(findLastOngoingMigraine);
            if (!list.isEmpty()) {
                MigraineEvent last = list.get(0);
                loadNamedPatientCustomizables(last);
                return last;
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Period listing ordered by latest start; fullPopulated chooses between the full load and pain
     * intensity only.
     */
    @Override
    public List<MigraineEvent> findMigrainesInPeriod(Date after, Date before, boolean fullPopulated) {
        try {
            QueryBuilder<MigraineEvent, String> b = getMigrainesInPeriodQueryBuilder(
                after,
                before);
            b.orderBy("startTime", false);
            return loadNamedPatientCustomizables(b.query(), fullPopulated);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same join and distinct selection as the completed attack-type variant, over the plain period
     * builder, fully loaded.
     */
    @Override
    public List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date after, Date before, AttackTypeFilter filter) {
        try {
            QueryBuilder<AbstractMigraineEventInfo<AttackType>, ?> builder = migraineAttackTypeDAO.getMigraineEventInfoQueryBuilder();
            filter.applyFilter(builder.where());
            QueryBuilder<MigraineEvent, String> b = getMigrainesInPeriodQueryBuilder(
                after,
                before);
            b.orderBy("startTime", false);
            b.leftJoin(builder).distinct();
            List<MigraineEvent> list = b.query();
            return loadNamedPatientCustomizables(list, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Non-DESTROYED events that overlap another event created at or before them, which is the
     * later-created side of each overlapping pair. Example: if A is created before B and they
     * overlap, B is returned, and A is returned only if some event created at or before A overlaps
     * it. Details are not loaded.
     */
    @Override
    public List<MigraineEvent> findMigrainesThatOnlyOverlapping() {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                    "FROM migraineevent t1 " +
                    "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                    "    AND EXISTS ( " +
                    "        SELECT 1 " +
                    "        FROM migraineevent t2 " +
                    "        WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                    "           AND t1.startTime < t2.endTime " +
                    "            AND t1.endTime > t2.startTime " +
                    "            AND t1.creationTime >= t2.creationTime " +
                    "            AND t1._id <> t2._id " +
                    "    ) " +
                    "ORDER BY startTime DESC, creationTime DESC";
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(
                    query,
                    (columnNames, resultColumns) -> resultColumns[0]);
            List<String> list = rawResult.getResults();

            return migraineEventDao.queryBuilder().where().in("_id", list).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Events overlapping the event with the given id that start strictly later than it. The id is
     * bound twice, once for the overlap partner and once for the start-time subquery, and the id
     * inequality excludes the given event itself.
     */
    @Override
    public List<MigraineEvent> findMigrainesThatOverlappingOriginal(String id) {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                    "FROM migraineevent t1 " +
                    "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                    "AND EXISTS ( " +
                    "SELECT 1 " +
                    " FROM migraineevent t2 " +
                    "WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                    "AND t1.startTime < t2.endTime " +
                    "AND t1.endTime > t2.startTime " +
                    "AND t1._id != t2._id " +
                    "AND t2._id = ?" +
                    " ) " +
                    "AND t1. startTime > (SELECT startTime FROM migraineevent WHERE _id = ?)" +
                    "ORDER BY startTime DESC, creationTime DESC";
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(query, (columnNames, resultColumns) -> resultColumns[0], id, id);
            List<String> list = rawResult.getResults();
            // An empty id list returns a new empty list instead of running an IN query with no
            // values.
            if (list.isEmpty()) return new ArrayList<>();
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> where = b.where();
            where.in("_id", list);
            PreparedQuery<MigraineEvent> preparedQuery = b.prepare();
            return migraineEventDao.query(preparedQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * All events overlapping the given one, whether they start before or after it, without loading
     * details.
     */
    @Override
    public List<MigraineEvent> findMigrainesThatOverlapsWithById(String id) {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                    "FROM migraineevent t1 " +
                    "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                    "AND EXISTS ( " +
                    "SELECT * " +
                    " FROM migraineevent t2 " +
                    "WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                    "AND t1.startTime < t2.endTime " +
                    "AND t1.endTime > t2.startTime " +
                    "AND t1._id != t2._id " +
                    "AND t2._id = ?" +
                    " ) " +
                    "ORDER BY startTime DESC, creationTime DESC";
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(query, (columnNames, resultColumns) -> resultColumns[0], id);
            List<String> list = rawResult.getResults();
            if (list.isEmpty()) return new ArrayList<>();
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> where = b.where();
            where.in("_id", list);
            PreparedQuery<MigraineEvent> preparedQuery = b.prepare();
            return migraineEventDao.query(preparedQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Events overlapping the given one that start at or before it. Among those with the same
     * startTime, any modified later than the given event is then dropped. Example: with the given
     * event modified at 09:00, a same-start event modified at 10:00 is removed and one modified at
     * 08:00 stays.
     */
    @Override
    public List<MigraineEvent> findMigrainesTheOverlappedByThis(String id) {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                    "FROM migraineevent t1 " +
                    "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                    "AND EXISTS ( " +
                    "SELECT 1 " +
                    " FROM migraineevent t2 " +
                    "WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                    "AND t1.startTime < t2.endTime " +
                    "AND t1.endTime > t2.startTime " +
                    "AND t1._id != t2._id " +
                    "AND t2._id = ?" +
                    " ) " +
                    "AND t1. startTime <= (SELECT startTime FROM migraineevent WHERE _id = ?) " +
                    "ORDER BY startTime DESC, creationTime DESC";
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(query, new RawRowMapper<String>() {
                @Override
                public String mapRow(String[] columnNames, String[] resultColumns)
                        throws SQLException {
                    return resultColumns[0];
                }
            }, id, id);
            List<String> list = rawResult.getResults();
            if (list.isEmpty()) return new ArrayList<>();
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> where = b.where();
            where.in("_id", list);
            // The reference event is loaded to compare start and modification times in Java.
            MigraineEvent migraineEvent = migraineEventDao.queryForId(id);
            List<MigraineEvent> response = migraineEventDao.query(b.prepare());
            Iterator<MigraineEvent> i = response.iterator();
            while (i.hasNext()) {
                MigraineEvent event = i.next();
                // Only exact startTime ties are filtered; events starting earlier are kept
                // whatever their modification time.
                if (event.getStartTime().equals(migraineEvent.getStartTime()) && event.getLastModifiedTime().after(migraineEvent.getLastModifiedTime())) {
                    i.remove();
                }
            }
            return response;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A limit of zero or less leaves out LIMIT, so all overlapping events are returned.
     */
    @Override
    public List<MigraineEvent> findOverlappingMigraines(int limit) {
        try {
            createStartEndTimeIndexing();
            String query = "SELECT _id " +
                "FROM migraineevent t1 " +
                "WHERE (t1.syncState IS NULL OR t1.syncState <> 'DESTROYED') " +
                "AND EXISTS ( " +
                "SELECT * " +
                " FROM migraineevent t2 " +
                "WHERE (t2.syncState IS NULL OR t2.syncState <> 'DESTROYED') " +
                "AND t1.startTime < t2.endTime " +
                "AND t1.endTime > t2.startTime " +
                "AND t1._id != t2._id " +
                ") " +
                "ORDER BY startTime DESC, creationTime DESC" + (limit > 0 ? (" LIMIT " + limit) : "");
            GenericRawResults<String> rawResult = migraineEventDao.queryRaw(
                query,
                (columnNames, resultColumns) -> resultColumns[0]);
            List<String> list = rawResult.getResults();
            if (list.isEmpty()) return new ArrayList<>();
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            Where<MigraineEvent, String> where = b.where();
            where.in("_id", list);
            PreparedQuery<MigraineEvent> preparedQuery = b.prepare();
            return migraineEventDao.query(preparedQuery);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fully loads events whose syncState is UNACCEPTED.
     */
    @Override
    public List<MigraineEvent> findUnacceptedMigraines() {
        return findBySyncState(SyncState.UNACCEPTED);
    }

    /**
     * Fully loads the events that need syncing in serverId order, then moves those in state NEW to
     * the end while keeping their relative order. Example: [A NEW, B, C NEW] becomes [B, A, C].
     */
    @Override
    public List<MigraineEvent> findUnsynchronized() {
        List<MigraineEvent> list = findAllWithQuery(findUnsynchronizedQuery);
        List<MigraineEvent> newList = new ArrayList<>();
        Iterator<MigraineEvent> migraineEventIterator = list.iterator();
        while(migraineEventIterator.hasNext()) {
            MigraineEvent event = migraineEventIterator.next();
            if (event.getSyncState() == SyncState.NEW) {
                newList.add(event);
            }
        }
        // removeAll and addAll rely on MigraineEvent.equals; the moved events keep the order in
        // which they were collected.
        list.removeAll(newList);
        list.addAll(newList);
        return list;
    }

    /**
     * True when more than 999 non-DESTROYED events exist and at least one UNMODIFIED event ended
     * more than 15 months ago. Example: 1000 events with one UNMODIFIED event that ended 16 months
     * ago gives true; 999 events gives false whatever their dates.
     */
    @Override
    public boolean isSuitableForTrimming() {
        long allCount = countAll();
        Calendar calendar = Calendar.getInstance();
        // Calendar.add on MONTH adjusts the year and pins the day to the target month's length, so
        // from 31 May the cutoff falls on the last day of February fifteen months earlier.
        calendar.add(Calendar.MONTH, -15);
        Date date = calendar.getTime();
        long countCompleteBeforeDate = countAllEarlierThen(date);
        return countCompleteBeforeDate > 0 && allCount > 999;
    }

    /**
     * Non-DESTROYED events starting at or before afterStartTime, latest start first with
     * creationTime as tie-break, at most limit rows, without loading details.
     */
    @Override
    public List<MigraineEvent> loadNextPageForListing(Date afterStartTime, long limit) {
        try {
            QueryBuilder<MigraineEvent, String> b = migraineEventDao.queryBuilder();
            createListingMigrainesCondition(b, afterStartTime);
            b.orderBy("startTime", false);
            b.orderBy("creationTime", false);
            b.limit(limit);
            return b.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets pain intensity only when a stored row exists; otherwise the event keeps its current
     * value.
     */
    private void loadPainIntensity(MigraineEvent migraine) throws SQLException {
        MigrainePainIntensity painIntensity =
            migrainePainIntensityDAO.getMigrainePainIntensityForEvent(migraine);
        if (painIntensity != null) {
            migraine.setPainIntensityRelation(new PainIntensityRelation(
                painIntensity.getPainIntensity(), painIntensity.getSelectionTime()));
        }
    }

    /**
     * Looks the event up by client id through find, which fully loads the stored copy. A missing
     * event is reported through MainApplication and then thrown as NotPersistedException.
     */
    private void requirePersistedEntity(MigraineEvent migraine) {
        MigraineEvent existing = find(migraine.getClientId());
        if (existing == null) {
            String message = String.format(
                    Locale.US,
                    "MigraineEvent with ID %s does not exist",
                    migraine.getClientId());
            NotPersistedException t = new NotPersistedException(migraine, message);
            MainApplication.reportException(getClass().getName(), t);
            throw t;
        }
    }

    /**
     * Checks each element's client id against the table of the DAO chosen by the first element's
     * runtime class, and uses that one DAO for the whole collection. Null or empty input passes.
     * The first missing id is reported and thrown, which ends the check.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void validateExists(Collection<? extends NamedUserCustomizable<?>> npcs) throws SQLException {
        if (npcs == null || npcs.size() == 0) {
            return;
        }
        NamedUserCustomizable<?> anyNpc = npcs.iterator().next();
        Dao dao = daos.get(anyNpc.getClass());
        for (NamedUserCustomizable<?> npc: npcs) {
            if (!dao.idExists(npc.getClientId())) {
                NotPersistedException t = new NotPersistedException(npc);
                MainApplication.reportException(getClass().getName(), t);
                throw t;
            }
        }
    }

    /**
     * Runs the existence checks in the order written; the first failure ends create or update
     * before any row is written.
     */
    private void validateRelations(MigraineEvent migraine) throws SQLException {
        validateExists(migraine.getAffectedActivities());
        validateExists(migraine.getAuras());
        validateExists(Sets.newHashSet(migraine.getPainReliefActions().values()));
        validateExists(Sets.newHashSet(migraine.getMedicationIntakes().values()));
        validateExists(migraine.getSymptoms());
        validateExists(migraine.getTriggers());

        // Validate locations
        PatientLocationRelation location = migraine.getLocation();
        // Location is single-valued, so it is wrapped in a one-element list for validateExists,
        // whose map lookup finds the location DAO through PatientLocationRelation.
        if (location != null) {
            validateExists(Collections.singletonList(location));
        }
    }
}
