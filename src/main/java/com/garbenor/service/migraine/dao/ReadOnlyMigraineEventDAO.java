/*
 * Wraps a MigraineEventDAO and answers every migraine query by forwarding the call to it. Each
 * method casts the delegate field inherited from ReadOnlySyncableDao to MigraineEventDAO, passes
 * its arguments through unchanged and returns the delegate's result as is. Counts, lists and
 * paging therefore come entirely from the wrapped instance. The class adds no filtering, caching
 * or checks of its own, so null dates, filters or ids reach the delegate untouched.
 */
package com.garbenor.service.migraine.dao;

import com.garbenor.android.common.dao.ReadOnlySyncableDao;
import com.garbenor.migraineapp.view.model.AttackTypeFilter;

import java.util.Date;
import java.util.List;

import services.migraine.MigraineEvent;

/**
 * Implements MigraineEventDAO so it can be used wherever the full DAO type is expected, while
 * extending ReadOnlySyncableDao for the syncable base.
 */
public class ReadOnlyMigraineEventDAO extends ReadOnlySyncableDao<MigraineEvent> implements MigraineEventDAO {

    /**
     * The instance given here is handed to the superclass, and every method below casts the
     * inherited delegate back to MigraineEventDAO. Those casts rely on the delegate being this
     * instance; any other type would fail with ClassCastException on the first query.
     */
    public ReadOnlyMigraineEventDAO(MigraineEventDAO instance) {
        super(instance);
    }

    @Override
    public int countCompleteMigraines() {
        // No arguments are involved, so the count is exactly what the wrapped DAO reports; the
        // same holds for the other no-argument counts.
        return ((MigraineEventDAO) delegate).countCompleteMigraines();
    }

    @Override
    public int countCompleteMigrainesInPeriod(Date startDate, Date endDate) {
        return ((MigraineEventDAO) delegate).countCompleteMigrainesInPeriod(startDate, endDate);
    }

    @Override
    public int countCompleteMigrainesInPeriodForAttackTypeFilter(Date startDate, Date endDate,
            AttackTypeFilter filter) {
        return ((MigraineEventDAO) delegate).countCompleteMigrainesInPeriodForAttackTypeFilter(startDate, endDate, filter);
    }

    @Override
    public int countIncompleteMigraines() {
        return ((MigraineEventDAO) delegate).countIncompleteMigraines();
    }

    @Override
    public int countMigrainesInPeriodForAttackTypeFilter(Date startDate, Date endDate,
            AttackTypeFilter filter) {
        return ((MigraineEventDAO) delegate).countMigrainesInPeriodForAttackTypeFilter(startDate, endDate, filter);
    }

    @Override
    public long countOverlappingMigraines() {
        return ((MigraineEventDAO) delegate).countOverlappingMigraines();
    }

    @Override
    public int countUnacceptedMigraines() {
        return ((MigraineEventDAO) delegate).countUnacceptedMigraines();
    }

    @Override
    public List<MigraineEvent> findAllMigrainesInThePast(long limit, long offset) {
        // Limit and offset are forwarded in the order they arrive, and this wrapper does not clamp
        // zero or negative values.
        return ((MigraineEventDAO) delegate).findAllMigrainesInThePast(limit, offset);
    }

    @Override
    public List<MigraineEvent> findCompleteMigraines() {
        return ((MigraineEventDAO) delegate).findCompleteMigraines();
    }

    @Override
    public List<MigraineEvent> findCompleteMigrainesInPeriod(Date startDate, Date endDate) {
        return ((MigraineEventDAO) delegate).findCompleteMigrainesInPeriod(startDate, endDate);
    }

    @Override
    public List<MigraineEvent> findCompleteMigrainesInPeriodForAttackTypeFilter(Date startDate,
            Date endDate, AttackTypeFilter filter) {
        return ((MigraineEventDAO) delegate)
                .findCompleteMigrainesInPeriodForAttackTypeFilter(startDate, endDate, filter);
    }

    @Override
    public List<MigraineEvent> findCompletedMigraines(Date startDate, long offset, boolean desc) {
        // Start date, offset and the desc flag are forwarded in order, and whatever ordering desc
        // selects is decided by the delegate alone.
        return ((MigraineEventDAO) delegate).findCompletedMigraines(startDate, offset, desc);
    }

    @Override
    public List<MigraineEvent> findCompletedNonOverlappingMigraines(Date startDate, long offset,
            boolean desc) {
        return ((MigraineEventDAO) delegate).findCompletedNonOverlappingMigraines(startDate,
                offset, desc);
    }

    @Override
    public MigraineEvent findFirstMigraine() {
        // Returns whatever the delegate returns when no migraine exists, including null; no
        // default is substituted here.
        return ((MigraineEventDAO) delegate).findFirstMigraine();
    }

    @Override
    public List<MigraineEvent> findIncompleteMigraines() {
        return ((MigraineEventDAO) delegate).findIncompleteMigraines();
    }

    @Override
    public MigraineEvent findLastMigraine() {
        return ((MigraineEventDAO) delegate).findLastMigraine();
    }

    @Override
    public MigraineEvent findLastOngoingMigraine() {
        return ((MigraineEventDAO) delegate).findLastOngoingMigraine();
    }

    @Override
    public List<MigraineEvent> findMigrainesInPeriod(Date startDate, Date endDate, boolean fullPopulated) {
        // The fullPopulated flag is passed through untouched, so how much of each event is loaded
        // depends only on the delegate.
        return ((MigraineEventDAO) delegate).findMigrainesInPeriod(startDate, endDate, fullPopulated);
    }

    @Override
    public List<MigraineEvent> findMigrainesInPeriodForAttackTypeFilter(Date startDate, Date endDate,
            AttackTypeFilter attackTypeFilter) {
        return ((MigraineEventDAO) delegate).findMigrainesInPeriodForAttackTypeFilter(startDate, endDate, attackTypeFilter);
    }

    @Override
    public List<MigraineEvent> findMigrainesThatOnlyOverlapping() {
        return ((MigraineEventDAO) delegate).findMigrainesThatOnlyOverlapping();
    }

    @Override
    public List<MigraineEvent> findMigrainesThatOverlappingOriginal(String referenceEventId) {
        return ((MigraineEventDAO) delegate).findMigrainesThatOverlappingOriginal(referenceEventId);
    }

    @Override
    public List<MigraineEvent> findMigrainesThatOverlapsWithById(String migraineId) {
        return ((MigraineEventDAO) delegate).findMigrainesThatOverlapsWithById(migraineId);
    }

    @Override
    public List<MigraineEvent> findMigrainesTheOverlappedByThis(String migraineId) {
        return ((MigraineEventDAO) delegate).findMigrainesTheOverlappedByThis(migraineId);
    }

    @Override
    public List<MigraineEvent> findOverlappingMigraines(int attackTypeOriginal) {
        return ((MigraineEventDAO) delegate).findOverlappingMigraines(attackTypeOriginal);
    }

    @Override
    public List<MigraineEvent> findUnacceptedMigraines() {
        return ((MigraineEventDAO) delegate).findUnacceptedMigraines();
    }

    @Override
    public List<MigraineEvent> loadNextPageForListing(Date startTime, long limit) {
        // Paging for listings is keyed by a start time and a limit rather than an offset, and both
        // are forwarded unchanged.
        return ((MigraineEventDAO) delegate).loadNextPageForListing(startTime, limit);
    }
}
